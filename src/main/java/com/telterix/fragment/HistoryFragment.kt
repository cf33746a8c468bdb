/*
 * Shows the user's past buy and sell posts as a paged list inside a scroll view. It loads the next
 * page from the server when the user scrolls to the bottom, and starts over on a pull to refresh.
 * The adapter and the request callbacks share requirementList. Together, pageIndex, pageCount and
 * pending decide whether a bottom scroll may start another request. Row taps go through
 * onItemClick, which opens a detail screen, reopens the post, or saves it; a successful save flags
 * the row and redraws the list.
 */
package com.telterix.fragment

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.activity.BuyDetailActivity
import com.telterix.activity.BuyingActivity
import com.telterix.activity.SellDetailActivity
import com.telterix.activity.SellDetailPicActivity
import com.telterix.activity.SellingActivity
import com.telterix.adapter.HistoryAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.RequirementDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.ScrollBottomScrollView
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_history.view.*

class HistoryFragment : LazyLoadFragment(), SwipeRefreshLayout.OnRefreshListener {
    // Throws if first read while the fragment is detached; once read, the same activity is kept
    // for the fragment's life.
    private val ac by lazy { activity!! }
    // Set in initView; the save and page callbacks use it, so none of them may run before
    // initView.
    private lateinit var mHistoryAdapter: HistoryAdapter
    // The adapter draws from this same instance, so it is changed in place and followed by
    // notifyDataSetChanged rather than replaced.
    private val requirementList = ArrayList<RequirementDTO>()
    // Last page asked for or loaded. goodsList raises it before sending, a failure lowers it back,
    // and a success overwrites it with the server's value.
    private var pageIndex: Int = 0
    // Total pages as reported by the server. It is 0 before the first reply and after a refresh,
    // and the bottom-scroll check takes 0 to mean nothing more to load.
    private var pageCount: Int = 0
    private var pending: Disposable? = null          // the page request under way, if any

    override fun getLayout() = R.layout.fragment_history

    override fun initView(view: View?) {
        // The list itself never scrolls, so the enclosing scroll view does the scrolling and is
        // the one that reports reaching the bottom.
        view!!.rv_history.layoutManager = object : LinearLayoutManager(ac, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically() = false
        }
        // onItemClick is a property initialised when the fragment is constructed, so it is already
        // set when initView passes it here.
        mHistoryAdapter = HistoryAdapter(ac, requirementList, onItemClick)
        view.rv_history.adapter = mHistoryAdapter
        view.swipe_history.setOnRefreshListener(this)
        view.swipe_history.setColorSchemeColors(ContextCompat.getColor(ac, R.color.colorPrimary))
        view.scroll_history.registerOnScrollViewScrollToBottom(object : ScrollBottomScrollView.OnScrollBottomListener {
            override fun srollToBottom() {
                // Example: after page 2 of 2 has loaded, 2 == 2 and no request is made; after page
                // 1 of 3 with nothing pending, page 2 is requested.
                if (pageCount == 0 || pageCount == pageIndex || pending != null) {
                    // 数据已全部加载或数据为空时,或上一页仍在请求时,不处理滚动事件
                } else {
                    // 加载更多功能的代码
                    goodsList()
                }
            }
        })
        // First load; pageIndex goes from 0 to 1 inside the request.
        goodsList()
    }

    private fun purchasingSave(id: Int) {
        // The token is read from shared preferences, with an empty string as the default when none
        // is stored.
        RetrofitUtil.getInstance().api.purchasingSave(SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String, id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this@HistoryFragment, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(ac) {
                    // Flags the row locally so the list shows it as saved without reloading; it is
                    // found by id, as a refresh may have moved it since the tap.
                    override fun successCallback() {
                        requirementList.find { it.purchasing?.id == id }?.purchasing?.templated = true
                        mHistoryAdapter.notifyDataSetChanged()
                        Toast.makeText(ac, R.string.history_saveSuccess, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun supplySave(id: Int) {
        RetrofitUtil.getInstance().api.supplySave(SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String, id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this@HistoryFragment, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(ac) {
                    override fun successCallback() {
                        // Same as the purchase case, but the row is matched by its supply post's
                        // id.
                        requirementList.find { it.supply?.id == id }?.supply?.templated = true
                        mHistoryAdapter.notifyDataSetChanged()
                        Toast.makeText(ac, R.string.history_saveSuccess, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    // A page request under way is dropped, so its late reply is not added to the refreshed list. Both
    // counters are reset so the next request asks for page 1 and the bottom-scroll check treats
    // paging as not started.
    override fun onRefresh() {
        pending?.dispose()
        pending = null
        pageIndex = 0
        pageCount = 0
        goodsList(true)
    }

    private fun goodsList(clean: Boolean = false) {
        // The prefix increment means the incremented value is sent, so the first call from 0 asks
        // for page 1.
        RetrofitUtil.getInstance().api.goodsList(SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String, 2, ++pageIndex, 10)
                .compose(RxSchedulers.switchThread())
                // Bound to the view: a reply that comes after the view is gone is dropped.
                .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<HttpResult<List<RequirementDTO>>>(ac) {
                    override fun onSubscribe(d: Disposable) {
                        // Kept so that onRefresh can drop this request and the bottom-scroll check
                        // can see one is still running.
                        pending = d
                    }

                    // The page was not loaded: the next scroll asks for it again, and a pull to
                    // refresh stops spinning.
                    override fun failCallback(s: String?) {
                        pending = null
                        super.failCallback(s)
                        // Undoes the increment made before sending: if page 3 fails, pageIndex
                        // returns to 2, so the next scroll asks for page 3 again.
                        pageIndex--
                        view!!.swipe_history.isRefreshing = false
                    }

                    override fun successCallback(result: HttpResult<List<RequirementDTO>>) {
                        pending = null
                        // The server's numbers replace the local ones, so later checks compare
                        // against what the server reported.
                        pageIndex = result.pageIndex
                        pageCount = result.pageCount
                        // Only a refresh passes clean, and the old rows are cleared only once the
                        // new first page has arrived, so the old list stays visible while it
                        // loads.
                        if (clean) {
                            requirementList.clear()
                        }
                        if (view!!.swipe_history.isRefreshing) {
                            view!!.swipe_history.isRefreshing = false
                        }
                        // A first page reporting zero pages counts as empty: the no-data text is
                        // shown and result.data is not added.
                        if (pageIndex == 1 && pageCount == 0) {
                            view!!.tv_noData.visibility = View.VISIBLE
                            view!!.rv_history.visibility = View.GONE
                        } else {
                            view!!.tv_noData.visibility = View.GONE
                            view!!.rv_history.visibility = View.VISIBLE
                            requirementList.addAll(result.data)
                            // Example: page 3 of 3 tells the adapter that everything is loaded;
                            // with pageCount 0 the first check keeps it false.
                            if (pageCount != 0 && pageCount == pageIndex) {
                                mHistoryAdapter.setLoadAll(true)
                            } else {
                                mHistoryAdapter.setLoadAll(false)
                            }
                            mHistoryAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    private val onItemClick = { view: View, position: Int ->
        when (view.id) {
            R.id.tv_templated -> {
                // A row's kind comes from comparing its type with the post_buy and post_sell
                // strings; a type matching neither does nothing for any of the three buttons.
                if (requirementList[position].type == getString(R.string.post_buy)) {
                    // A purchase post without pictures and one with pictures open different
                    // screens; both receive the purchase id under "id".
                    if (requirementList[position].purchasing.pictures.isEmpty()) {
                        val intent = Intent(ac, SellDetailActivity::class.java)
                        intent.putExtra("id", requirementList[position].purchasing.id)
                        startActivity(intent)
                    } else {
                        val intent = Intent(ac, SellDetailPicActivity::class.java)
                        intent.putExtra("id", requirementList[position].purchasing.id)
                        startActivity(intent)
                    }
                } else if (requirementList[position].type == getString(R.string.post_sell)) {
                    val intent = Intent(ac, BuyDetailActivity::class.java)
                    intent.putExtra("id", requirementList[position].supply.id)
                    startActivity(intent)
                }
            }
            R.id.tv_postAgain -> {
                if (requirementList[position].type == getString(R.string.post_buy)) {
                    val intent = Intent(ac, BuyingActivity::class.java)
                    // The whole post object goes in as "dto", so putExtra needs it to be
                    // Serializable or Parcelable; "pos" is always 1 here.
                    intent.putExtra("pos", 1)
                    intent.putExtra("dto", requirementList[position].purchasing)
                    startActivity(intent)
                } else if (requirementList[position].type == getString(R.string.post_sell)) {
                    val intent = Intent(ac, SellingActivity::class.java)
                    intent.putExtra("pos", 1)
                    intent.putExtra("dto", requirementList[position].supply)
                    startActivity(intent)
                }
            }
            // Saving passes the post's id, by which the success callback finds and flags its row.
            R.id.tv_save -> {
                if (requirementList[position].type == getString(R.string.post_buy)) {
                    // Only the id is sent; the row is updated later from the reply, not at the
                    // time of the tap.
                    purchasingSave(requirementList[position].purchasing.id)
                } else if (requirementList[position].type == getString(R.string.post_sell)) {
                    supplySave(requirementList[position].supply.id)
                }
            }
        }
    }
}
