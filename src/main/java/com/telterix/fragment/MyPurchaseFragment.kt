/*
 * Shows one tab of the user's purchase records as a paged list. initView picks a request type from
 * the tab position, sets up the list and loads the first page, and the scroll listener loads more
 * pages until the server's page count is reached. Each response appends rows to the list the
 * adapter reads and switches between the list and the empty text. Tapping a row opens a detail
 * screen for a result, whose code then marks or removes that row.
 */
package com.telterix.fragment

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.activity.MyPurchaseActivity
import com.telterix.activity.MyPurchaseDetailActivity
import com.telterix.adapter.MyPurchaseAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.PurchasingDTO
import com.telterix.listeners.LoadMoreScrollListener
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.fragment_my_purchase.view.*

class MyPurchaseFragment : LazyLoadFragment() {

    // Tab index from the fragment arguments; 0 when they are absent.
    private val pos by lazy {
        arguments?.getInt("pos", 0) ?: 0
    }
    private val ac by lazy {
        activity as MyPurchaseActivity
    }
    private val list = ArrayList<PurchasingDTO>()
    private lateinit var myPurchaseAdapter: MyPurchaseAdapter
    private var purchaseType = 0
    // Both counters are overwritten from each successful response; pageIndex is raised before
    // every request and lowered again on failure.
    private var pageCount = 0
    private var pageIndex = 0
    // Remembers the tapped row until the detail screen returns; -1 when none is pending.
    private var clickPos = -1

    override fun initView(view: View?) {
        view!!.rv_myPurchase.layoutManager = LinearLayoutManager(ac, LinearLayoutManager.VERTICAL, false)

        myPurchaseAdapter = MyPurchaseAdapter(ac, list, pos, onItemClick)
        view.rv_myPurchase.adapter = myPurchaseAdapter
        view.rv_myPurchase.setOnScrollListener(object : LoadMoreScrollListener() {
            override fun getData() {
                // A pageCount of 0 means no page has loaded yet or there is no data, so nothing is
                // fetched; for example, with pageCount 3 and pageIndex 3 the last page is in and
                // scrolling asks for nothing.
                if (pageCount != 0 && pageCount != pageIndex)
                    myPurchase()
            }
        })

        // The request type is 1 for the first tab and 0 for the second
        if (pos == 0)
            purchaseType = 1
        else if (pos == 1)
            // Any other position keeps the default type 0.
            purchaseType = 0

        myPurchase()
    }

    private val onItemClick: (Int) -> Unit = { position ->
        clickPos = position
        startActivityForResult(Intent(ac, MyPurchaseDetailActivity::class.java).putExtra("purchase", list[position]), 0)
    }

    private fun myPurchase() {
        // Asks for page pageIndex + 1, 10 rows each, with the token saved in preferences, and
        // drops the subscription when the activity is destroyed.
        RetrofitUtil.getInstance().getAPI()
                .myPurchase(SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String, purchaseType, ++pageIndex, 10)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(ac, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<HttpResult<List<PurchasingDTO>>>(ac) {
                    // The page was not loaded: the next scroll asks for it again.
                    override fun failCallback(s: String?) {
                        super.failCallback(s)
                        pageIndex--
                    }

                    override fun successCallback(result: HttpResult<List<PurchasingDTO>>) {
                        pageIndex = result.pageIndex
                        pageCount = result.pageCount
                        val view = this@MyPurchaseFragment.view!!
                        if (pageIndex == 1 && pageCount == 0) { //后台第一页且 没有数据了 ，
                            view.tv_noData.visibility = View.VISIBLE
                            view.rv_myPurchase.visibility = View.GONE
                        } else {
                            view.tv_noData.visibility = View.GONE
                            view.rv_myPurchase.visibility = View.VISIBLE

                            // Pages are appended, never replaced, so rows keep the order in which
                            // they were loaded.
                            list.addAll(result.data)

                            if (pageCount != 0 && pageCount == pageIndex) //最后一页
                                myPurchaseAdapter.setLastPage(true)
                            else
                                myPurchaseAdapter.setLastPage(false)
                            myPurchaseAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 1 marks the tapped row as stuck; code 2 removes it and clears clickPos; other codes
        // leave the list as it is.
        if (resultCode == 1) {
            list[clickPos].stick = true
            myPurchaseAdapter.notifyDataSetChanged()
        } else if (resultCode == 2) {
            list.removeAt(clickPos)
            clickPos = -1
            myPurchaseAdapter.notifyDataSetChanged()
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_my_purchase
    }


}
