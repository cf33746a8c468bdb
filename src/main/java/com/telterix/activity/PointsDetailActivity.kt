/*
 * Lists BonusDTO records in a vertical RecyclerView, fetching them from the server ten per page
 * and appending each page as the list is scrolled. The scroll listener and the response handler
 * share pageIndex and pageCount. The listener uses them to decide whether another page exists, and
 * each reply resets both from the server. An empty first page swaps the list for a no-data
 * message.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.listeners.LoadMoreScrollListener
import com.telterix.adapter.PointsDetailAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.BonusDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.MyItemDecoration

import kotlinx.android.synthetic.main.activity_points_detail.*

class PointsDetailActivity : AppCompatActivity() {

    private lateinit var pointDetailAdapter: PointsDetailAdapter

    private val pointList = arrayListOf<BonusDTO>()

    // This holds the last page requested or reported. It starts at 0, so the first pre-incremented
    // request asks for page 1.
    private var pageIndex = 0

    // The total number of pages reported by the server, which stays 0 until the first reply
    // arrives.
    private var pageCount = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_points_detail)
        init()
    }

    private fun init() {
        tool_pointsDetail.title = ""
        setSupportActionBar(tool_pointsDetail)

        rv_pointsDetail.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_pointsDetail.addItemDecoration(MyItemDecoration())
        pointDetailAdapter = PointsDetailAdapter(this, pointList)
        rv_pointsDetail.adapter = pointDetailAdapter

        rv_pointsDetail.setOnScrollListener(object :LoadMoreScrollListener(){
            override fun getData() {
                // A further page is fetched only once a page count is known and the last page
                // hasn't been reached. With pageCount 3, loading stops once pageIndex becomes 3.
                if(pageCount!=0&&pageCount!=pageIndex){
                    loadPointList()
                }
            }
        })

        loadPointList()
    }

    private fun loadPointList() {
        // The saved token is sent with the incremented page number and a page size of 10.
        // bindUntilEvent disposes the subscription at ON_DESTROY, so no callback touches views
        // after the activity is gone.
        RetrofitUtil.getInstance().api.pointList(SharedPreferencesUtils.getParam(this,SharedPreferencesUtils.getToken(), "") as String, ++pageIndex, 10)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<HttpResult<List<BonusDTO>>>(this) {

                    override fun successCallback(result: HttpResult<List<BonusDTO>>) {
                        handleResult(result)
                    }

                    fun handleResult(result: HttpResult<List<BonusDTO>>) {
                        // The server's page numbers overwrite the local counter, so the next
                        // request continues from what was actually returned.
                        pageIndex=result.pageIndex
                        pageCount=result.pageCount
                        // Page 1 together with zero pages means there is nothing to list.
                        if(pageIndex==1&&pageCount==0){
                            tv_noData.visibility=View.VISIBLE
                            rv_pointsDetail.visibility=View.GONE
                        }else{
                            tv_noData.visibility=View.GONE
                            rv_pointsDetail.visibility=View.VISIBLE
                            // Results are appended rather than replaced, which builds the list
                            // across pages.
                            pointList.addAll(result.data)
                            pointDetailAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (android.R.id.home == item.itemId) {
            finish()
        }

        return true
    }

}
