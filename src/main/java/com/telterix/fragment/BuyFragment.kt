/*
 * Lists supply offers in a two-column grid, ten per request, with a text search, pull-to-refresh
 * and loading of the following page when the scroll view reaches its bottom. Every load goes
 * through supplySearch, which hands each response and its clean flag to SupplyCallback. The scroll
 * listener, the search button and onRefresh share pageIndex and pageCount to decide which page
 * comes next. Tapping an item opens its detail screen by id, and the call button fetches the phone
 * number for that supply and opens the dialer.
 */
package com.telterix.fragment

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.activity.BuyDetailActivity
import com.telterix.adapter.BuyAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.MobileDTO
import com.telterix.bean.SupplyDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.MyItemDecoration
import com.telterix.views.ScrollBottomScrollView
import kotlinx.android.synthetic.main.fragment_buy.*

/**
 * 市场：供应列表，可搜索、下拉刷新、滑到底部加载下一页
 */
class BuyFragment : LazyLoadFragment(), SwipeRefreshLayout.OnRefreshListener {
    // pageIndex counts the pages already requested. This class only ever resets pageCount to 0, so
    // more pages load only after something else sets it.
    var pageIndex = 0
    var pageCount = 0
    val al = ArrayList<SupplyDTO>()
    lateinit var mBuyAdapter: BuyAdapter
    private var text: String? = null
    // This is set first thing in initView; the adapter, token() and both click handlers read it,
    // so none of them may run before initView.
    private lateinit var ac: FragmentActivity

    override fun getLayout() = R.layout.fragment_buy

    // The saved login token is read again on every request, falling back to an empty string when
    // none is stored, so a later login is picked up.
    private fun token() = SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.token, "") as String

    override fun initView(view: View?) {
        ac = activity!!
        rv_buy.layoutManager = BuyGridLayoutManager(ac, 2)
        rv_buy.addItemDecoration(MyItemDecoration())
        mBuyAdapter = BuyAdapter(ac, al, onItemClick, onCallClick)
        rv_buy.adapter = mBuyAdapter
        swipe_buy.setOnRefreshListener(this)
        swipe_buy.setColorSchemeColors(ContextCompat.getColor(ac, R.color.colorPrimary))
        scroll_buy.registerOnScrollViewScrollToBottom(object : ScrollBottomScrollView.OnScrollBottomListener {
            override fun srollToBottom() {
                // With pageCount 3, scrolling down after page 3 was requested does nothing; while
                // pageCount is still 0, nothing more loads either.
                if (pageCount != 0 && pageCount != pageIndex) supplySearch()
            }
        })
        tv_search.setOnClickListener {
            text = edit_search.text.toString()
            // Search and refresh both zero the paging, so the pre-increment in supplySearch asks
            // for page 1 with clean set.
            pageIndex = 0
            pageCount = 0
            supplySearch(true)
        }
        supplySearch()
    }

    override fun onRefresh() {
        pageIndex = 0
        pageCount = 0
        supplySearch(true)
    }

    private fun supplySearch(clean: Boolean = false) {
        // pageIndex is incremented before the call, so it always names the page just requested.
        // The seven nulls leave the other filters empty, and the subscription is disposed on
        // ON_DESTROY.
        RetrofitUtil.getInstance().api
                .supplySearch(token(), text, null, null, null, null, null, null, null, ++pageIndex, 10)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(SupplyCallback(this, clean, ac))
    }

    private val onItemClick: (Int) -> Unit = { position ->
        startActivity(Intent(ac, BuyDetailActivity::class.java).putExtra("id", al[position].id))
    }

    private val onCallClick: (Int) -> Unit = { position ->
        RetrofitUtil.getInstance().api.supplyPhone(token(), al[position].id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<MobileDTO>(ac) {
                    override fun successCallback(result: MobileDTO) {
                        // ACTION_DIAL only fills in the number and the user still places the call,
                        // so no call permission is needed.
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + result.mobile))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                })
    }
}
