/*
 * Shows the signed-in user's offers as a paged vertical list, and gives the adapter a callback
 * that opens SellDetailActivity for an offer by its purchasingId. onCreate sets up the toolbar,
 * list and adapter in init, which requests page one; the scroll listener's getData asks for later
 * pages until pageIndex reaches pageCount. Each request moves pageIndex forward first, then the
 * response overwrites pageIndex and pageCount and appends its rows to offerList, which the adapter
 * shares; a failed request moves pageIndex back. Requests are bound to ON_DESTROY, so their
 * callbacks stop once the activity is destroyed.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.adapter.MyOfferAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.PurchasingBidDTO
import com.telterix.listeners.LoadMoreScrollListener
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.MyItemDecoration

class MyOfferActivity : AppCompatActivity() {

    private lateinit var myOfferAdapter: MyOfferAdapter
    /**
     * Last page requested or confirmed; 0 means nothing loaded yet, so the first loadMyOffer asks
     * for page 1.
     */
    private var pageIndex = 0
    /**
     * Total pages reported by the server; it stays 0 until a response arrives, and getData treats
     * 0 as nothing more to fetch.
     */
    private var pageCount = 0
    /**
     * Handed to the adapter as its data and only ever appended to, so the positions the adapter
     * reports index straight into it.
     */
    private val offerList = arrayListOf<PurchasingBidDTO>()

    //进入求购详情订单界面
    private val onItemClick = fun(position:Int){
        // The offer's purchasingId is passed under the extra key "id".
        val intent = Intent(this,SellDetailActivity::class.java)
        intent.putExtra("id",offerList[position].purchasingId)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_offer)
        this.init()
    }

    private fun init(){
        val toolbar = findViewById<Toolbar>(R.id.tool_myOffer)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        findViewById<RecyclerView>(R.id.rv_myOffer).layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.rv_myOffer).addItemDecoration(MyItemDecoration())
        myOfferAdapter = MyOfferAdapter(this,offerList,onItemClick)
        findViewById<RecyclerView>(R.id.rv_myOffer).adapter = myOfferAdapter
        findViewById<RecyclerView>(R.id.rv_myOffer).setOnScrollListener(object:LoadMoreScrollListener(){
            override fun getData() {
                // No request while pageCount is 0 (no response yet, or an empty result) or once
                // the last page is in; e.g. pageCount 3 with pageIndex 3 stops, while pageIndex 2
                // loads page 3.
                if(pageCount==0||pageCount==pageIndex){

                }else{
                    loadMyOffer()
                }
            }
        })
        this.loadMyOffer()
    }

    //获取我的询价
    private fun loadMyOffer(){
        // Incremented before the call so the request names the next page: from 0 the first call
        // asks for page 1, with 10 rows per page.
        pageIndex++
        RetrofitUtil.getInstance().api
                .myOffer(SharedPreferencesUtils.getParam(this,SharedPreferencesUtils.getToken(),"") as String,pageIndex,10)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<HttpResult<List<PurchasingBidDTO>>>(this){
                    override fun successCallback(value: HttpResult<List<PurchasingBidDTO>>) {
                        showResult(value)
                    }

                    // The page was not loaded: the next scroll asks for it again.
                    override fun failCallback(s: String?) {
                        super.failCallback(s)
                        pageIndex--
                    }

                    private fun showResult(result:HttpResult<List<PurchasingBidDTO>>){
                        // The server's numbers replace the local counters, so the scroll check
                        // compares against what was actually returned.
                        pageIndex = result.pageIndex
                        pageCount = result.pageCount
                        // Page 1 with zero pages means the user has no offers: show the empty hint
                        // and hide the list.
                        if(pageIndex==1&&pageCount==0){
                            findViewById<TextView>(R.id.tv_noData).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.rv_myOffer).visibility = View.GONE
                        }else{
                            findViewById<TextView>(R.id.tv_noData).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rv_myOffer).visibility = View.VISIBLE
                            offerList.addAll(result.data)
                            // The adapter is marked complete only on the last page, e.g. pageIndex
                            // 2 of pageCount 2; otherwise it stays open for more.
                            if(pageCount!=0&&pageCount==pageIndex){
                                myOfferAdapter.setLoadComplete(true)
                            }else{
                                myOfferAdapter.setLoadComplete(false)
                            }
                            myOfferAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(android.R.id.home == item.itemId){
            finish()
        }
        // Returns true for every item, not only the home button.
        return true
    }

}
