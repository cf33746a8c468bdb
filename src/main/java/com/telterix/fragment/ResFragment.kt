package com.telterix.fragment

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.activity.BuyDetailActivity
import com.telterix.activity.BuyingActivity
import com.telterix.activity.SellDetailActivity
import com.telterix.activity.SellDetailPicActivity
import com.telterix.activity.SellingActivity
import com.telterix.adapter.ResAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.RequirementDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.ScrollBottomScrollView
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_res.view.*

class ResFragment :LazyLoadFragment(),SwipeRefreshLayout.OnRefreshListener{
    // Throws if first read while the fragment is detached; the activity found then is cached.
    private val ac by lazy { activity!! }
    private val requirements: ArrayList<RequirementDTO> =  arrayListOf()
    private var pageCount: Int = 0
    private var pageIndex: Int = 0
    private var pending: Disposable? = null          // the page request under way, if any
    private lateinit var mResAdapter: ResAdapter
    override fun initView(view: View?) {
        view!!.rv_res.layoutManager = object : LinearLayoutManager(ac, LinearLayoutManager.VERTICAL, false) {
            // Vertical scrolling is turned off here so the outer scroll view does the scrolling
            // and can report reaching the bottom.
            override fun canScrollVertically(): Boolean = false
        }
        mResAdapter = ResAdapter(ac,requirements,onItemClick)
        view.rv_res.adapter = mResAdapter
        goodsList()
        view.swipe_res.setOnRefreshListener(this)
        view.swipe_res.setColorSchemeColors(ContextCompat.getColor(ac, R.color.colorPrimary))
        view.scroll_res.registerOnScrollViewScrollToBottom(object : ScrollBottomScrollView.OnScrollBottomListener {
            override fun srollToBottom() {
                // pageCount stays 0 until the first response arrives, so this loads nothing before
                // then, nothing while a page request is under way, and stops once the last page
                // has been fetched.
                if (pageCount != 0 && pageCount != pageIndex && pending == null) goodsList()
            }
        })

    }

    override fun getLayout() = R.layout.fragment_res

    override fun onRefresh() {
        // A page request under way is dropped, so its late reply is not added to the refreshed list.
        // Resetting both counters makes goodsList request page 1; the old items stay on screen
        // until the response clears them.
        pending?.dispose()
        pending = null
        pageIndex = 0
        pageCount = 0
        goodsList(true)
    }

    /**
     * 删除购买信息
     */
    private fun purchasingDelete(id: Int){
        // An empty token is sent when none is stored; the subscription is disposed when the
        // fragment is destroyed.
        RetrofitUtil.getInstance().api.purchasingDelete(SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.token, "") as String ,id)
                .compose(RxSchedulers.switchThread()).bindUntilEvent(this,Lifecycle.Event.ON_DESTROY).subscribe(object : HandleStateResponseUtils(ac){
                    override fun successCallback() {
                        // The row is found by id: a refresh or another delete may have moved it
                        // since the delete button was clicked.
                        requirements.removeAll { it.purchasing?.id == id }
                        mResAdapter.notifyDataSetChanged()
                        // Deleting the last remaining entry switches to the empty-state view
                        // without reloading, if the view is still there.
                        if (requirements.isEmpty()){
                            view?.tv_noData?.visibility = View.VISIBLE
                            view?.rv_res?.visibility = View.GONE
                        }
                        Toast.makeText(ac,R.string.res_deleteSuccess,Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * 删除供应信息
     */
    private fun supplyDelete(id: Int){
        RetrofitUtil.getInstance().api.supplyDeleteTemplated(SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.token, "") as String ,id)
                .compose(RxSchedulers.switchThread()).bindUntilEvent(this,Lifecycle.Event.ON_DESTROY).subscribe(object : HandleStateResponseUtils(ac){
                    override fun successCallback() {
                        requirements.removeAll { it.supply?.id == id }
                        mResAdapter.notifyDataSetChanged()
                        if (requirements.isEmpty()){
                            view?.tv_noData?.visibility = View.VISIBLE
                            view?.rv_res?.visibility = View.GONE
                        }
                        Toast.makeText(ac,R.string.res_deleteSuccess,Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * 商品列表
     */
    private fun goodsList(clean:Boolean = false){
        // Pre-increments pageIndex, so the first call after a reset asks for page 1, in pages of
        // 10; the server's reply then overwrites pageIndex. The request is bound to the view, so a
        // reply that comes after the view is gone is dropped.
        RetrofitUtil.getInstance().api.goodsList(SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.token, "") as String,3,++pageIndex,10)
                .compose(RxSchedulers.switchThread()).bindUntilEvent(viewLifecycleOwner,Lifecycle.Event.ON_DESTROY).subscribe(object : HandleResponseUtils<HttpResult<List<RequirementDTO>>>(ac){
                    override fun onSubscribe(d: Disposable) {
                        pending = d
                    }

                    // The page was not loaded: the next scroll asks for it again, and a pull to
                    // refresh stops spinning.
                    override fun failCallback(s: String?) {
                        pending = null
                        super.failCallback(s)
                        pageIndex--
                        view!!.swipe_res.isRefreshing = false
                    }

                    override fun successCallback(result: HttpResult<List<RequirementDTO>>) {
                        pending = null
                        pageIndex = result.pageIndex
                        pageCount = result.pageCount
                        // The list is cleared only after a successful reply, so a failed refresh
                        // keeps the current items.
                        if (clean) requirements.clear()
                        if (view!!.swipe_res.isRefreshing) view!!.swipe_res.isRefreshing = false
                        // Page 1 with a pageCount of 0 means the server has no entries, so the
                        // empty-state view is shown.
                        if (pageIndex == 1 && pageCount == 0){
                            view!!.tv_noData.visibility = View.VISIBLE
                            view!!.rv_res.visibility = View.GONE
                        }else{
                            view!!.tv_noData.visibility = View.GONE
                            view!!.rv_res.visibility = View.VISIBLE
                            requirements.addAll(result.data)
                            // The adapter is told it holds the last page when pageIndex reaches
                            // pageCount, e.g. page 3 of 3.
                            if (pageCount != 0 && pageCount == pageIndex) mResAdapter.setLastPage(true) else mResAdapter.setLastPage(false)
                            mResAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    private val onItemClick = {view : View,position : Int ->
        when(view.id){
            R.id.btn_delete -> {
                // The entry type is matched against localized string resources, so it must equal
                // their text exactly.
                if (requirements[position].type == getString(R.string.post_buy)){
                    purchasingDelete(requirements[position].purchasing.id)
                }else if (requirements[position].type == getString(R.string.post_sell)){
                    supplyDelete(requirements[position].supply.id)
                }
            }
            R.id.btn_edit -> {
                if (requirements[position].type == getString(R.string.post_buy)){
                    val sendIntent = Intent(ac,BuyingActivity::class.java)
                    sendIntent.putExtra("pos",1)
                    sendIntent.putExtra("dto", requirements[position].purchasing)
                    startActivity(sendIntent)
                }else if (requirements[position].type == getString(R.string.post_sell)){
                    val sendIntent = Intent(ac,SellingActivity::class.java)
                    sendIntent.putExtra("pos",1)
                    sendIntent.putExtra("dto",requirements[position].supply)
                    startActivity(sendIntent)
                }
            }
            R.id.btn_details -> {
                if (requirements[position].type == getString(R.string.post_buy)){
                    //求购详情
                    if(requirements[position].purchasing.pictures.isEmpty()) {
                        val intent = Intent(ac, SellDetailActivity::class.java)
                        intent.putExtra("id", requirements[position].purchasing.id)
                        startActivity(intent)
                    }else{
                        val intent = Intent(ac, SellDetailPicActivity::class.java)
                        intent.putExtra("id", requirements[position].purchasing.id)
                        startActivity(intent)
                    }
                }else if (requirements[position].type == getString(R.string.post_sell)){
                    //出售详情
                    val intent = Intent(ac, BuyDetailActivity::class.java)
                    intent.putExtra("id", requirements[position].supply.id)
                    startActivity(intent)
                }
            }
        }
    }
}
