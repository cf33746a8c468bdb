/*
 * Shows one of two paged lists of the user's collected entries in a RecyclerView, picked by the
 * "pos" argument: 0 gives supply entries through BuyAdapter and alBuy, 1 gives purchasing entries
 * through SellAdapter and alSell. initView sets the adapter, asks for the first page and adds a
 * scroll listener for later pages. buyList and sellList share pageIndex and pageCount: each raises
 * the index before its request and takes both values back from the server. Tapping an item opens a
 * detail screen, and the call button fetches a phone number and opens the dialer.
 */
package com.telterix.fragment

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.activity.BuyDetailActivity
import com.telterix.activity.MyCollectActivity
import com.telterix.activity.SellDetailActivity
import com.telterix.activity.SellDetailPicActivity
import com.telterix.adapter.BuyAdapter
import com.telterix.adapter.SellAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.MobileDTO
import com.telterix.bean.PurchasingDTO
import com.telterix.bean.SupplyDTO
import com.telterix.listeners.LoadMoreScrollListener
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.MyItemDecoration
import kotlinx.android.synthetic.main.fragment_my_collect.view.*

class MyCollectFragment : LazyLoadFragment() {
    // Last page asked for or confirmed by the server; 0 before any load, so the first request asks
    // for page 1.
    private var pageIndex = 0
    // Total pages from the server; it stays 0 until a request succeeds, and while it is 0 the
    // scroll listener loads nothing.
    private var pageCount = 0
    // Read once from the arguments; with no arguments it is 0, so the supply list. Any value other
    // than 0 or 1 sets no adapter and loads nothing.
    private val pos by lazy {
        arguments?.getInt("pos", 0) ?: 0
    }

    // The adapter is attached before the first request, so notifyDataSetChanged in the success
    // callback reaches the adapter that is on screen.
    override fun initView(view: View?) {
        view!!.rv_myCollect.layoutManager = LinearLayoutManager(ac, LinearLayoutManager.VERTICAL, false)
        view.rv_myCollect.addItemDecoration(MyItemDecoration())
        if (pos == 0) {
            mBuyAdapter = BuyAdapter(ac, alBuy, onItemClick, onCallClick)
            view.rv_myCollect.adapter = mBuyAdapter
            buyList()
        } else if (pos == 1) {
            mSellAdapter = SellAdapter(ac, alSell, onItemClick, onCallClick)
            view.rv_myCollect.adapter = mSellAdapter
            sellList()
        }
        // Loads the next page while more pages remain
        view.rv_myCollect.setOnScrollListener(object : LoadMoreScrollListener() {
            override fun getData() {
                // Example: with pageIndex 2 and pageCount 3 this loads page 3; after that 3 equals
                // 3 and loading stops.
                if (pageCount != 0 && pageCount != pageIndex) {
                    if (pos == 0)
                        buyList()
                    else if (pos == 1)
                        sellList()
                }
            }

        })
    }

    // The adapters hold these lists; each successful page is added to the end, and nothing in this
    // class clears them.
    private val alBuy = ArrayList<SupplyDTO>()
    private val alSell = ArrayList<PurchasingDTO>()

    // The cast runs on first use, so the fragment must be attached to a MyCollectActivity by then.
    private val ac by lazy {
        activity as MyCollectActivity
    }
    // Only the adapter that matches pos is set up; reading the other one throws.
    private lateinit var mBuyAdapter: BuyAdapter
    private lateinit var mSellAdapter: SellAdapter

    // The Int is a position in the list for the current pos. A purchasing entry with no pictures
    // opens SellDetailActivity; otherwise the picture screen opens.
    private val onItemClick: (Int) -> Unit = {
        if (pos == 0) {
            val intent = Intent(ac, BuyDetailActivity::class.java)
            intent.putExtra("id", alBuy[it].id)
            startActivity(intent)
        } else if (pos == 1) {
            if (alSell[it].pictures.isEmpty()) {
                val intent = Intent(ac, SellDetailActivity::class.java)
                intent.putExtra("id", alSell[it].id)
                startActivity(intent)
            } else {
                val intent = Intent(ac, SellDetailPicActivity::class.java)
                intent.putExtra("id", alSell[it].id)
                startActivity(intent)
            }
        }
    }

    // Every pos other than 0 uses the purchasing endpoint.
    private val onCallClick: (Int) -> Unit = {
        if (pos == 0)
            supplyPhone(alBuy[it].id)
        else
            purchasePhone(alSell[it].id)
    }

    private fun purchasePhone(id: Int) {
        // The token defaults to an empty string when none is saved.
        val token = SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String
        RetrofitUtil.getInstance().api.purchasePhone(token, id)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(ac, Lifecycle.Event.ON_DESTROY).subscribe(object : HandleResponseUtils<MobileDTO>(ac) {
            override fun successCallback(result: MobileDTO) {
                // ACTION_DIAL only fills in the number in the dialer; the user must still start
                // the call.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + result.mobile))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })
    }

    // Same flow as purchasePhone, but it calls the supply endpoint with a supply entry's id.
    private fun supplyPhone(id: Int) {
        val token = SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String
        RetrofitUtil.getInstance().api.supplyPhone(token, id)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(ac, Lifecycle.Event.ON_DESTROY).subscribe(object : HandleResponseUtils<MobileDTO>(ac) {
            override fun successCallback(result: MobileDTO) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + result.mobile))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })
    }

    private fun buyList() {
        // The pre-increment moves the index before the request, so the page asked for is one past
        // the last loaded one; the page size is 10.
        RetrofitUtil.getInstance().api.supplyCollectList(SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String, ++pageIndex, 10)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribe(object : HandleResponseUtils<HttpResult<List<SupplyDTO>>>(ac) {
            // The page was not loaded: the next scroll asks for it again.
            override fun failCallback(s: String?) {
                super.failCallback(s)
                pageIndex--
            }

            override fun successCallback(result: HttpResult<List<SupplyDTO>>) {
                // The server's numbers replace the local counters, so the next check in the scroll
                // listener uses them.
                pageIndex = result.pageIndex
                pageCount = result.pageCount
                this@MyCollectFragment.view!!.apply {
                    // Page 1 with a count of 0 means no collected entries: the empty-state text is
                    // shown in place of the list.
                    if (pageIndex == 1 && pageCount == 0) {
                        tv_noData.visibility = View.VISIBLE
                        rv_myCollect.visibility = View.GONE
                    } else {
                        tv_noData.visibility = View.GONE
                        rv_myCollect.visibility = View.VISIBLE
                        alBuy.addAll(result.data)
                        // Example: pageCount 3 and pageIndex 3 marks everything as loaded; a count
                        // of 0 on a page after the first does not.
                        if (pageCount != 0 && pageCount == pageIndex)
                            mBuyAdapter.setAllLoaded(true)
                        else
                            mBuyAdapter.setAllLoaded(false)
                        mBuyAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }


    // Works the same way as buyList, but uses the purchasing collect endpoint, alSell and
    // mSellAdapter.
    private fun sellList() {
        RetrofitUtil.getInstance().api.purchaseCollectList(SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String, ++pageIndex, 10)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribe(object : HandleResponseUtils<HttpResult<List<PurchasingDTO>>>(ac) {
            // The page was not loaded: the next scroll asks for it again.
            override fun failCallback(s: String?) {
                super.failCallback(s)
                pageIndex--
            }

            override fun successCallback(result: HttpResult<List<PurchasingDTO>>) {
                pageIndex = result.pageIndex
                pageCount = result.pageCount
                this@MyCollectFragment.view!!.apply {
                    if (pageIndex == 1 && pageCount == 0) {
                        tv_noData.visibility = View.VISIBLE
                        rv_myCollect.visibility = View.GONE
                    } else {
                        tv_noData.visibility = View.GONE
                        rv_myCollect.visibility = View.VISIBLE
                        alSell.addAll(result.data)
                        if (pageCount != 0 && pageCount == pageIndex)
                            mSellAdapter.setAllLoaded(true)
                        else
                            mSellAdapter.setAllLoaded(false)
                        mSellAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    // Supplies the layout that holds rv_myCollect and tv_noData.
    override fun getLayout(): Int {
        return R.layout.fragment_my_collect
    }
}
