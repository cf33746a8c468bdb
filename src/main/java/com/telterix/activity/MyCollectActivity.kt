/*
 * Shows the user's collected requirements as a paged list and, below it, a two-page pager of
 * MyCollectFragment instances. The list is fetched ten at a time from the myCollect endpoint using
 * the stored token. collectData increments pageIndex before each request, and the response then
 * overwrites pageIndex and pageCount, which the scroll listener checks before asking for another
 * page. Tapping a row opens a detail screen chosen by the requirement's type, and tapping call
 * fetches a phone number for the supply or purchasing entry and opens the dialer with it. Every
 * request is bound to ON_DESTROY, so its callbacks stop once the activity is destroyed.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.adapter.MyCollectAdapter
import com.telterix.adapter.ViewPageFragmentAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.MobileDTO
import com.telterix.bean.RequirementDTO
import com.telterix.fragment.MyCollectFragment
import com.telterix.listeners.LoadMoreScrollListener
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.MyItemDecoration
import kotlinx.android.synthetic.main.activity_my_collect.*

class MyCollectActivity : AppCompatActivity(){

    // Number of the last page requested or loaded; it starts at 0 so the first request asks for
    // page 1.
    private var pageIndex = 0
    // Total page count from the last response; while it is 0 the scroll listener never loads more.
    private var pageCount = 0
    // Backing list shared with the adapter: each loaded page is appended here, and both click
    // lambdas index it by adapter position.
    private val requirements = ArrayList<RequirementDTO>()
    private lateinit var myCollectAdapter : MyCollectAdapter

    // Chooses the screen by comparing the type with localized strings: a buy post opens
    // SellDetailActivity when its purchasing entry has no pictures and SellDetailPicActivity
    // otherwise, and a sell post opens BuyDetailActivity with the supply id. Any other type does
    // nothing.
    private val onItemClick = { position:Int ->
        when(requirements[position].type){
            this.getString(R.string.post_buy)->{
                if (requirements[position].purchasing.pictures.isEmpty()){
                    var intent = Intent(this,SellDetailActivity::class.java)
                    intent.putExtra("id",requirements[position].purchasing.id)
                    this.startActivity(intent)
                }else{
                    var intent = Intent(this,SellDetailPicActivity::class.java)
                    intent.putExtra("id",requirements[position].purchasing.id)
                    this.startActivity(intent)
                }
            }
            this.getString(R.string.post_sell)->{
                var intent = Intent(this,BuyDetailActivity::class.java)
                intent.putExtra("id",requirements[position].supply.id)
                this.startActivity(intent)
            }
        }
    }

    // Uses the same type test as onItemClick but fetches a phone number, for the supply id on a
    // sell post and for the purchasing id on a buy post; other types are ignored.
    private val onCallClick = { position:Int ->
        when(requirements[position].type){
            this.getString(R.string.post_sell)->{
                supplyPhone(requirements[position].supply.id)
            }
            this.getString(R.string.post_buy)->{
                purchasePhone(requirements[position].purchasing.id)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collect)
        init()
    }

    private fun init(){
        tool_myCollect.title = ""
        setSupportActionBar(tool_myCollect)
        rv_myCollect.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        rv_myCollect.addItemDecoration(MyItemDecoration())
        // The lateinit adapter is assigned before the first collectData, so it is set by the time
        // the result handler uses it.
        myCollectAdapter = MyCollectAdapter(this,requirements,onItemClick,onCallClick)
        rv_myCollect.adapter = myCollectAdapter
        collectData()
        // Example: after page 1 of 3 arrives, pageIndex is 1 and pageCount is 3, so scrolling
        // loads page 2; once pageIndex reaches 3, no further request is made.
        rv_myCollect.setOnScrollListener(object :LoadMoreScrollListener(){
            override fun getData() {
                // Load the next page only while pages remain
                if (pageCount != 0 && pageCount!=pageIndex){
                    collectData()
                }
            }
        })
        // Below the mixed list, the collected supplies and purchases page by page.
        val fragments = ArrayList<Fragment>()
        // Builds two fragments whose "pos" arguments are 0 and 1.
        for (i in 0..1) {
            val bundle = Bundle()
            bundle.putInt("pos", i)
            val fragment = MyCollectFragment()
            fragment.arguments = bundle
            fragments.add(fragment)
        }
        vp_myCollect.adapter = ViewPageFragmentAdapter(supportFragmentManager, fragments)
    }

    // The pre-increment sends the next page number, so pageIndex 2 becomes 3 before the call; the
    // page size is fixed at 10.
    private fun collectData(){
        RetrofitUtil.getInstance().api
                .myCollect(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(),"") as String,++pageIndex,10)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this,Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<HttpResult<MutableList<RequirementDTO>>>(this){
                    override fun successCallback(response: HttpResult<MutableList<RequirementDTO>>) {
                        handleCollectResult(response)
                    }

                    // The page was not loaded: the next scroll asks for it again.
                    override fun failCallback(s: String?) {
                        super.failCallback(s)
                        pageIndex--
                    }

                    private fun handleCollectResult(result:HttpResult<MutableList<RequirementDTO>>){
                        // The server's values replace the local counters, so the next request
                        // continues from the page number the server reports.
                        pageIndex = result.pageIndex
                        pageCount = result.pageCount
                        // A first page with zero pages means nothing is collected, so the empty
                        // text is shown instead of the list.
                        if (pageIndex == 1 && pageCount == 0){
                            tv_noData.visibility = View.VISIBLE
                            rv_myCollect.visibility = View.GONE
                        }else{
                            tv_noData.visibility = View.GONE
                            rv_myCollect.visibility = View.VISIBLE
                            requirements.addAll(result.data)
                            // Tells the adapter whether this page is the final one; a pageCount of
                            // 0 on a later page counts as not last.
                            if (pageCount != 0 && pageCount == pageIndex){
                                myCollectAdapter.setLastPage(true)
                            }else{
                                myCollectAdapter.setLastPage(false)
                            }
                            myCollectAdapter.notifyDataSetChanged()
                        }
                    }

                })
    }

    private fun supplyPhone(id:Int){
        RetrofitUtil.getInstance().api
                .supplyPhone(SharedPreferencesUtils.getParam(this,SharedPreferencesUtils.getToken(),"") as String,id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this,Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<MobileDTO>(this){
                    override fun successCallback(response: MobileDTO) {
                        handleSupplyPhoneResult(response)
                    }

                    private fun handleSupplyPhoneResult(result:MobileDTO){
                        // The returned mobile number goes into a tel: URI for ACTION_DIAL, which
                        // opens the dialer with the number filled in without placing the call.
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + result.mobile))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        this@MyCollectActivity.startActivity(intent)
                    }

                })
    }

    private fun purchasePhone(id:Int){
        RetrofitUtil.getInstance().api
                .purchasePhone(SharedPreferencesUtils.getParam(this,SharedPreferencesUtils.getToken(),"") as String,id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this,Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<MobileDTO>(this){
                    override fun successCallback(response: MobileDTO) {
                        handlePurchasePhoneResult(response)
                    }

                    private fun handlePurchasePhoneResult(result:MobileDTO){
                        // This is the same dial step as handleSupplyPhoneResult, applied to the
                        // purchasing entry's number.
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + result.mobile))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        this@MyCollectActivity.startActivity(intent)
                    }

                })
    }

    // Home, the toolbar's up button, closes the activity; every item returns true, so every
    // selection is reported as handled.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home ->this.finish()
        }
        return true
    }

}
