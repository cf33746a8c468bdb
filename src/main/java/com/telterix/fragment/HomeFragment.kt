/*
 * Shows a news feed under a notice strip and an image banner, loading the news ten items a page
 * from the API and the banner in one request. Setup starts the first page and the banner call
 * together. Each later page is asked for when the outer scroll view reaches its bottom. Replies
 * append to newsList, which the adapter shares, then redraw the list. The pending field keeps page
 * requests from overlapping, and both refresh paths cancel it, clear the list and reset paging
 * before asking for page one again.
 */
package com.telterix.fragment

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.activity.ArticleDetailActivity
import com.telterix.activity.ArticleSearchActivity
import com.telterix.activity.MainActivity
import com.telterix.adapter.HomeAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.AppBannerDTO
import com.telterix.bean.NewsDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.ConvenientBanner
import com.telterix.views.MyItemDecoration
import com.telterix.views.MySwipeRefreshLayout
import com.telterix.views.NetworkImageHolderView
import com.telterix.views.ScrollBottomScrollView
import io.reactivex.disposables.Disposable

/**
 * 资讯首页
 */
class HomeFragment : LazyLoadFragment(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnItemClickListener {

    override fun getLayout():  Int=R.layout.fragment_home

    private lateinit  var mHomeAdapter:HomeAdapter
    /**
     * Stays 0 until a reply sets it, and the scroll handler reads 0 as "nothing loaded yet".
     */
    private var pageCount=0
    /**
     * Holds the last page asked for or loaded; newsSearch increments it before each request.
     */
    private var pageIndex=0
    private var pending: Disposable? = null          // the page request under way, if any
    private val newsList: ArrayList<NewsDTO> = arrayListOf()//资讯列表
    private val alBanner: ArrayList<AppBannerDTO> = arrayListOf()//banner数据


    /**
     * Resolved on first use, so the fragment must already be attached to a MainActivity.
     */
    private val ac: MainActivity by lazy {
        (activity as MainActivity)
    }

    override fun initView(mRootView: View?) {

        mRootView!!.findViewById<TextView>(R.id.tv_topHome).isSelected=true
        // The notice text comes from the activity; an empty notice hides the whole top frame.
        if (ac.remindDTO!=null){
            if (ac.remindDTO!!.platform_notice.isNullOrEmpty()){
                mRootView.findViewById<FrameLayout>(R.id.frame_top).visibility=View.GONE
            }else{
                mRootView.findViewById<TextView>(R.id.tv_topHome).text=ac.remindDTO!!.platform_notice
            }

        }else{
            ac.remind(0)
        }

        // The list never scrolls itself, so the outer ScrollBottomScrollView does all scrolling
        // and its bottom event drives paging.
        mRootView.findViewById<RecyclerView>(R.id.rv_home).layoutManager= object : LinearLayoutManager(ac,RecyclerView.VERTICAL,false){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        mRootView.findViewById<RecyclerView>(R.id.rv_home).addItemDecoration(MyItemDecoration())
        // The adapter gets the same newsList instance, so a tapped position indexes straight into
        // it.
        mHomeAdapter= HomeAdapter(ac,newsList, { position ->
            startActivity(Intent(ac,ArticleDetailActivity::class.java).apply {
                putExtra("id",newsList[position].id!!)
            })

        })
        mRootView.findViewById<RecyclerView>(R.id.rv_home).adapter=mHomeAdapter
        newsSearch()
        banner()
        mRootView.findViewById<ImageView>(R.id.img_search).setOnClickListener(this)
        mRootView.findViewById<MySwipeRefreshLayout>(R.id.swipe_home).setOnRefreshListener(this)
        mRootView.findViewById<MySwipeRefreshLayout>(R.id.swipe_home).setColorSchemeColors(ContextCompat.getColor(ac,R.color.colorPrimary))
        mRootView.findViewById<ScrollBottomScrollView>(R.id.scroll_home).registerOnScrollViewScrollToBottom(object : ScrollBottomScrollView.OnScrollBottomListener{
            override fun srollToBottom() {
                // Only loads more once a response has set pageCount, and stops after the last
                // page, so a scroll to the bottom before the first reply does nothing; nor while a
                // page request is still under way.
                if (pageCount!=0 &&pageIndex!=pageCount && pending == null)
                newsSearch()
            }

        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.img_search -> {
                startActivity(Intent(ac, ArticleSearchActivity::class.java))
            }

        }
    }
    //分页搜索资讯
    private fun newsSearch(){
        // The pre-increment picks the next page: after a reset to 0 this asks for page 1, and with
        // pageIndex 2 it asks for page 3.
        RetrofitUtil.getInstance().api
                .newSearch(SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.token, "") as String, null, ++pageIndex, 10)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<HttpResult<List<NewsDTO>>>(ac) {
                    override fun onSubscribe(d: Disposable) {
                        pending = d
                    }

                    // Clearing pending first lets the next scroll to the bottom load again.
                    override fun successCallback(result: HttpResult<List<NewsDTO>>) {
                        pending = null
                        if (view!!.findViewById<MySwipeRefreshLayout>(R.id.swipe_home).isRefreshing){
                            view!!.findViewById<MySwipeRefreshLayout>(R.id.swipe_home).isRefreshing =false
                        }
                        // The server's paging overwrites the local counters. A reply with
                        // pageIndex 3 and pageCount 3 sets isLoadEnd, and the scroll guard then
                        // stops asking.
                        pageIndex=result.pageIndex
                        pageCount=result.pageCount
                        newsList.addAll(result.data)
                        // A pageCount of 0 never counts as the end, so isLoadEnd stays false.
                        if (pageCount!=0&&pageCount==pageIndex){
                            mHomeAdapter.isLoadEnd=true
                        }else{
                            mHomeAdapter.isLoadEnd=false
                        }
                        mHomeAdapter.notifyDataSetChanged()
                    }

                    // The page was not loaded: the next scroll asks for it again, and a pull to
                    // refresh stops spinning.
                    override fun failCallback(s: String?) {
                        pending = null
                        super.failCallback(s)
                        // Undoes the pre-increment so that the retry asks for the same page.
                        pageIndex--
                        view?.findViewById<MySwipeRefreshLayout>(R.id.swipe_home)?.isRefreshing = false
                    }

                })
    }
    private fun banner(){
        RetrofitUtil.getInstance().api
                .banner(SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.token, "") as String)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<List<AppBannerDTO>>(ac) {
                    override fun successCallback(result: List<AppBannerDTO>) {

                        // Builds one page per banner picture, in reply order, and routes clicks to
                        // onItemClick.
                        view!!.findViewById<ConvenientBanner>(R.id.banner_home).setPages(
                                { -> NetworkImageHolderView() }
                                , result.map { it.picture }
                        ).setOnItemClickListener(this@HomeFragment)
                        view!!.findViewById<ConvenientBanner>(R.id.banner_home).setPageIndicator(intArrayOf(R.mipmap.home_point_default, R.mipmap.home_point_select))
                        // The list is replaced rather than appended to, so click positions match
                        // the pages just set.
                        alBanner.apply {
                            clear()
                            addAll(result)
                        }
                    }

                })
    }

    /**
     * A banner whose key is null opens nothing.
     */
    override fun onItemClick(position: Int) {
        if (alBanner[position].key!=null)
            startActivity(Intent(ac,ArticleDetailActivity::class.java).apply {
                putExtra("id",alBanner[position].key!!)
            })
    }


    override fun onRefresh() {
        // Cancels an in-flight page so its reply can't land in the cleared list. A disposed
        // request runs neither callback, so pending is reset here by hand.
        pending?.dispose()
        pending = null
        newsList.clear()
        pageCount=0
        pageIndex=0
        newsSearch()
    }
    /**
     * Lets callers reload the feed in code: it shows the spinner itself, then does the same reset
     * as a pull to refresh.
     */
    fun refresh(){
        view!!.findViewById<MySwipeRefreshLayout>(R.id.swipe_home).isRefreshing=true
        pending?.dispose()
        pending = null
        newsList.clear()
        pageCount=0
        pageIndex=0
        newsSearch()
    }
    override fun onResume() {
        super.onResume()
        // Turns the banner every 5000 ms while the fragment is resumed; onPause stops it.
        view!!.findViewById<ConvenientBanner>(R.id.banner_home).startTurning(5000)
    }

    override fun onPause() {
        super.onPause()
        view!!.findViewById<ConvenientBanner>(R.id.banner_home).stopTurning()
    }


}
