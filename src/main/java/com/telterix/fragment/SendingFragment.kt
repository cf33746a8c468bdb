/*
 * Shows the user's own buy and sell posts as a paged list, with pull to refresh, paging when the
 * scroll view reaches the bottom, a notice banner, and actions on each row. The actions are:
 * remove a post with a chosen reason, open its matches, open its detail page, or pay coins to pin
 * it. initView wires the list to the shared requirements list and starts the first page and notice
 * requests. goodsList keeps pageIndex, pageCount and pending in step with paging, and onRefresh
 * resets them. onResume loads the account into accountDTO, and the pin action reads it to pick a
 * dialog. The removal callbacks drop rows from requirements by post id.
 */
package com.telterix.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.activity.BuyDetailActivity
import com.telterix.activity.BuyingActivity
import com.telterix.activity.MatchActivity
import com.telterix.activity.RechargeActivity
import com.telterix.activity.SellDetailActivity
import com.telterix.activity.SellDetailPicActivity
import com.telterix.activity.SellingActivity
import com.telterix.adapter.OptionAdapter
import com.telterix.adapter.SendingAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.AccountDTO
import com.telterix.bean.RemindDTO
import com.telterix.bean.RequirementDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.MyItemDecoration
import com.telterix.views.ScrollBottomScrollView
import io.reactivex.disposables.Disposable

/**
 * The fragment is its own pull-to-refresh and click listener; initView registers it on the swipe
 * layout and on the buy and sell buttons.
 */
class SendingFragment : LazyLoadFragment(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    override fun initView(v: View?) {
        // The RecyclerView's own vertical scrolling is turned off, so the enclosing scroll view
        // scrolls the whole list and its bottom event drives paging.
        v!!.findViewById<RecyclerView>(R.id.rv_sending).layoutManager = object : LinearLayoutManager(ac, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean = false
        }
        // The adapter is given the same requirements list that goodsList, onItemClick and the
        // removal callbacks change, and each change is followed by notifyDataSetChanged.
        mSendingAdapter = SendingAdapter(ac, requirements, onItemClick)
        v.findViewById<RecyclerView>(R.id.rv_sending).adapter = mSendingAdapter
        v.findViewById<TextView>(R.id.tv_topPost).isSelected = true
        // The first page and the notice are requested once, when the view is built.
        goodsList()
        remind()
        v.findViewById<TextView>(R.id.tv_buy).setOnClickListener(this)
        v.findViewById<TextView>(R.id.tv_sell).setOnClickListener(this)
        v.findViewById<SwipeRefreshLayout>(R.id.swipe_post).setOnRefreshListener(this)
        v.findViewById<SwipeRefreshLayout>(R.id.swipe_post).setColorSchemeColors(ContextCompat.getColor(ac, R.color.colorPrimary))
        v.findViewById<ScrollBottomScrollView>(R.id.scroll_sending).registerOnScrollViewScrollToBottom(object : ScrollBottomScrollView.OnScrollBottomListener {
            // With pageCount 0 (no reply yet, or a refresh under way) nothing is loaded. Reaching
            // the last page, for example pageIndex 3 of pageCount 3, also stops paging.
            override fun srollToBottom() {
                //滚动底部, 上一页仍在请求时不处理
                if (pageCount != 0 && pageCount != pageIndex && pending == null) goodsList()
            }
        })
        // These are the reasons offered in the delete dialog; the index picked there selects the
        // string sent to the server.
        alReason.add(getString(R.string.sending_complete))
        alReason.add(getString(R.string.sending_other))
    }

    override fun onResume() {
        super.onResume()
        // The account is loaded only when a user id is stored under the getUserId() key, with -1
        // as the missing value. Reloading on each resume means the coin balance is current again
        // after returning from RechargeActivity.
        if (SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getUserId(), -1) as Int != -1)
            account()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_buy -> startActivity(Intent(ac, BuyingActivity::class.java))
            R.id.tv_sell -> startActivity(Intent(ac, SellingActivity::class.java))
        }
    }


    override fun onRefresh() {
        // A page request under way is dropped, so its late reply is not added to the refreshed list.
        // Resetting to 0 makes goodsList request page 1, and a pageCount of 0 keeps the bottom
        // listener from paging until the reply arrives.
        pending?.dispose()
        pending = null
        pageIndex = 0
        pageCount = 0
        // Passing true makes the success callback clear the old rows before adding page 1. A
        // failed refresh keeps them.
        goodsList(true)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_sending
    }

    /**
     * Resolved on first use and then cached; activity!! throws if the fragment is not attached at
     * that moment.
     */
    private val ac: FragmentActivity by lazy {
        activity!!
    }
    /**
     * pageIndex is the last page requested or loaded. pageCount is the server's page total, and it
     * stays 0 until a page reply arrives or after a refresh.
     */
    private var pageIndex: Int = 0
    private var pageCount: Int = 0
    private var pending: Disposable? = null          // the page request under way, if any
    /**
     * 需求列表
     */
    private val requirements: ArrayList<RequirementDTO> = ArrayList()
    /**
     * This is set in initView, and onItemClick and the request callbacks use it afterwards.
     */
    private lateinit var mSendingAdapter: SendingAdapter

    /**
     * This stays null until account() succeeds. The pin action and both pin dialogs read it for
     * the balance and the pin price.
     */
    private var accountDTO: AccountDTO? = null


    /**
     * isRefresh only decides whether requirements is cleared when the reply succeeds.
     */
    private fun goodsList(isRefresh: Boolean = false) {
        val api = RetrofitUtil.getInstance().api
        val token: String = SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String
        // The page number is advanced before the request and then replaced by the server's values
        // on success, or put back on failure. For example, with page 2 loaded, reaching the bottom
        // asks for page 3 in pages of 10. The request is bound to the view, so a reply that comes
        // after the view is gone is dropped.
        pageIndex++
        api.goodsList(token, 1, pageIndex, 10)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<HttpResult<List<RequirementDTO>>>(ac) {
                    override fun onSubscribe(d: Disposable) {
                        // The disposable is kept so onRefresh can cancel this request and the
                        // bottom listener can tell that a page is still loading.
                        pending = d
                    }

                    // The page was not loaded: the next scroll asks for it again, and a pull to
                    // refresh stops spinning.
                    override fun failCallback(s: String?) {
                        pending = null
                        super.failCallback(s)
                        pageIndex--
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_post).isRefreshing = false
                    }

                    override fun successCallback(result: HttpResult<List<RequirementDTO>>) {
                        pending = null
                        // Here the server's numbers replace the local count. For example, a reply
                        // of pageIndex 2 and pageCount 5 lets three more bottom scrolls fetch
                        // pages.
                        pageIndex = result.pageIndex
                        pageCount = result.pageCount
                        if (isRefresh)
                            requirements.clear()
                        if (view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_post).isRefreshing)
                            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_post).isRefreshing = false
                        // A first page with a page total of 0 is the empty case: the no-data text
                        // replaces the list, and no rows are added.
                        if (pageIndex == 1 && pageCount == 0) {
                            view!!.findViewById<TextView>(R.id.tv_noData).visibility = View.VISIBLE
                            view!!.findViewById<RecyclerView>(R.id.rv_sending).visibility = View.GONE
                        } else {
                            view!!.findViewById<TextView>(R.id.tv_noData).visibility = View.GONE
                            view!!.findViewById<RecyclerView>(R.id.rv_sending).visibility = View.VISIBLE
                            requirements.addAll(result.data)
                            // The adapter is told that this is the last page once pageIndex
                            // reaches a non-zero pageCount, for example page 4 of 4.
                            mSendingAdapter.setLastPage(pageCount != 0 && pageCount == pageIndex)
                            mSendingAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    /**
     * The adapter calls this with the tapped view and the row position. The view id picks the
     * action, and the row's type, compared with the post_buy and post_sell strings, picks whether
     * its purchasing or supply post is used.
     */
    private val onItemClick: (View, Int) -> Unit = { view: View, position: Int ->
        val type = requirements[position].type
        when (view.id) {
            // The delete dialog gets the id of the nested post that matches the row's type, and
            // later removal finds the row by that id.
            R.id.tv_collection -> {
                if (type == getString(R.string.post_buy)) {
                    showDeleteDialog(requirements[position].purchasing.id, position)
                } else if (type == getString(R.string.post_sell)) {
                    showDeleteDialog(requirements[position].supply.id, position)
                }
            }
        //待匹配
            R.id.tv_pairing -> {
                if (type == getString(R.string.post_buy)) {
                    // MatchActivity gets pos 0 and the purchasing post for a buy row, or pos 1 and
                    // the supply post for a sell row.
                    val intent = Intent(ac, MatchActivity::class.java)
                    intent.putExtra("pos", 0)
                    intent.putExtra("dto", requirements[position].purchasing)
                    startActivity(intent)
                    // Once matches have been opened, the local count is set to 0. The list is
                    // redrawn only when the count was non-null and non-zero.
                    if (requirements[position].purchasing.matches != null && requirements[position].purchasing.matches != 0) {
                        requirements[position].purchasing.matches = 0
                        mSendingAdapter.notifyDataSetChanged()
                    }
                } else if (type == getString(R.string.post_sell)) {
                    val intent = Intent(ac, MatchActivity::class.java)
                    intent.putExtra("pos", 1)
                    intent.putExtra("dto", requirements[position].supply)
                    startActivity(intent)
                    if (requirements[position].supply.matches != null && requirements[position].supply.matches != 0) {
                        requirements[position].supply.matches = 0
                        mSendingAdapter.notifyDataSetChanged()
                    }
                }

            }
            R.id.item_sending -> {

                if (type == getString(R.string.post_buy)) {
                    val intent: Intent
                    // For a buy row, a post with no pictures opens SellDetailActivity and one with
                    // pictures opens SellDetailPicActivity; both receive the post id.
                    if (requirements[position].purchasing.pictures.isEmpty())
                        intent = Intent(ac, SellDetailActivity::class.java)
                    else
                        intent = Intent(ac, SellDetailPicActivity::class.java)
                    intent.putExtra("id", requirements[position].purchasing.id)
                    startActivity(intent)
                } else if (type == getString(R.string.post_sell)) {
                    val intent = Intent(ac, BuyDetailActivity::class.java)
                    intent.putExtra("id", requirements[position].supply.id)
                    startActivity(intent)
                }
            }
            R.id.tv_topPost -> {
                // If the account has not loaded yet, accountDTO is null and topNoEnoughDialog shows
                // nothing.
                if (accountDTO != null && accountDTO!!.coin >= accountDTO!!.stickPublishCoin) {
                    topEnoughDialog(position)
                } else {
                    topNoEnoughDialog()
                }
            }
        }
    }

    /**
     * This shows the pin price and asks for confirmation. On confirm, the row's type is read
     * again, and it sends either purchaseTop or supplyTop. accountDTO is non-null here because the
     * caller checked it.
     */
    private fun topEnoughDialog(pos: Int) {
        val builder = AlertDialog.Builder(ac)
        val content = LayoutInflater.from(ac).inflate(R.layout.dialog_post_coin_enough, null, false)
        content.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.sending_dialog_title)
        content.findViewById<TextView>(R.id.tv_dialog_unit).text = getString(R.string.buyPostDetail_coin, accountDTO!!.stickPublishCoin)
        content.findViewById<TextView>(R.id.tv_dialog_content).text = getString(R.string.sending_dialog_content)
        val btnLeft = content.findViewById<TextView>(R.id.tv_dialog_cancel)
        btnLeft.text = getString(R.string.sending_dialog_left)
        val btnRight = content.findViewById<TextView>(R.id.tv_dialog_confirm)
        btnRight.text = getString(R.string.sending_dialog_right)
        builder.setView(content)
        // builder.show() returns the dialog that the two button listeners dismiss.
        val dialog = builder.show()
        btnLeft.setOnClickListener { dialog.dismiss() }
        btnRight.setOnClickListener {
            dialog.dismiss()
            val type = requirements[pos].type
            if (type == getString(R.string.post_buy)) {
                purchaseTop(requirements[pos].purchasing.id)
            } else if (type == getString(R.string.post_sell)) {
                supplyTop(requirements[pos].supply.id)
            }
        }
    }

    private fun topNoEnoughDialog() {
        // Without a loaded account there is no price to show.
        val account = accountDTO ?: return
        val builder = AlertDialog.Builder(ac)
        val content = LayoutInflater.from(ac).inflate(R.layout.dialog_post_not_enough_, null, false)
        content.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.sending_dialog_not_title)
        content.findViewById<TextView>(R.id.tv_dialog_content).text = getString(R.string.sending_dialog__not_content)
        content.findViewById<TextView>(R.id.tv_dialog_content1).text = getString(R.string.sending_dialog__not_content1)
        content.findViewById<TextView>(R.id.tv_dialog_unit).text = getString(R.string.buyPostDetail_coin, account.stickPublishCoin)
        val btnLeft = content.findViewById<TextView>(R.id.tv_dialog_cancel)
        btnLeft.text = getString(R.string.sending_dialog_left)
        builder.setView(content)
        val dialog = builder.show()
        btnLeft.setOnClickListener { dialog.dismiss() }
        val btnRight = content.findViewById<TextView>(R.id.tv_dialog_confirm)
        btnRight.setOnClickListener {
            dialog.dismiss()
            // The recharge screen opens with request code 0. Returning from it resumes the
            // fragment, so onResume reloads the balance before the next pin attempt.
            startActivityForResult(Intent(ac, RechargeActivity::class.java), 0)
        }
    }

    /**
     * 废弃dialog
     */
    private val alReason: ArrayList<String> = ArrayList()
    private fun showDeleteDialog(id: Int, pos: Int) {
        // The type is read when the dialog opens, while pos still points at the tapped row; it
        // chooses between the purchase and supply endpoints.
        val type = requirements[pos].type
        val dialog = Dialog(ac, R.style.common_dialog)
        val view = LayoutInflater.from(ac).inflate(R.layout.dialog_bottom, null, false)
        val botom = view.findViewById<RecyclerView>(R.id.rv_alert_option)
        botom.layoutManager = LinearLayoutManager(ac, LinearLayoutManager.VERTICAL, false)
        botom.addItemDecoration(MyItemDecoration())
        // The option list shows alReason, and a tap sends alReason[index] as the reason and then
        // closes the dialog.
        val optionAdapter = OptionAdapter(ac, alReason)
        optionAdapter.setOnItemClickListener(object : OptionAdapter.OptionItemClickListener {
            override fun onItemClick(index: Int) {
                if (type == getString(R.string.post_buy)) {
                    purchasingOff(id, alReason[index])
                } else if (type == getString(R.string.post_sell)) {
                    supplyOff(id, alReason[index])
                }
                dialog.dismiss()
            }
        })
        val tvCancel = view.findViewById<TextView>(R.id.tv_alert_cancle)
        tvCancel.setOnClickListener { dialog.dismiss() }
        botom.adapter = optionAdapter
        dialog.setContentView(view)
        dialog.show()
        // The window is adjusted after show(). Its decor padding is cleared so the MATCH_PARENT
        // width reaches both screen edges, and the height is a fixed pixel value.
        val window = dialog.window!!
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = 1024         //设置Dialog高度
        layoutParams.gravity = Gravity.BOTTOM   //设置Dialog起始位置，底部
        window.attributes = layoutParams              //将属性设置给窗体
    }


    /**
     * 最新提示
     */
    private fun remind() {
        // The banner is hidden with INVISIBLE, which keeps its space, when the notice is null or
        // empty. Otherwise it is shown with the notice text. The request is bound to the view's
        // lifecycle, so the view!! calls run only while the view exists.
        val api = RetrofitUtil.getInstance().api
        val token: String = SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String
        api.remind(token)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<RemindDTO>(ac) {
                    override fun successCallback(result: RemindDTO) {
                        if (result.platform_requirement_notice.isNullOrEmpty()) {
                            view!!.findViewById<FrameLayout>(R.id.frame_top).visibility = View.INVISIBLE
                        } else {
                            view!!.findViewById<FrameLayout>(R.id.frame_top).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tv_topPost).text = result.platform_requirement_notice
                        }
                    }
                })
    }

    /**
     * 求购废弃
     */
    private fun purchasingOff(id: Int, reason: String) {
        // Unlike the page and notice requests, this one is bound to the fragment's lifecycle
        // rather than the view's, so its reply can arrive after the view is gone. The view?. calls
        // below then skip the empty-state update.
        val api = RetrofitUtil.getInstance().api
        val token: String = SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String
        api.purchasingOff(token, id, reason)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(ac) {
                    override fun successCallback() {
                        // The row is found by id: a refresh or another removal may have moved it
                        // since the delete dialog opened.
                        requirements.removeAll { it.purchasing?.id == id }
                        mSendingAdapter.notifyDataSetChanged()
                        Toast.makeText(ac, R.string.sending_deleteSuccess, Toast.LENGTH_SHORT).show()
                        // When the last row is removed, the no-data text replaces the list, the
                        // same as an empty first page.
                        if (requirements.isEmpty()) {
                            view?.findViewById<TextView>(R.id.tv_noData)?.visibility = View.VISIBLE
                            view?.findViewById<RecyclerView>(R.id.rv_sending)?.visibility = View.GONE
                        }
                    }
                })
    }

    /**
     * 卖货废弃
     */
    private fun supplyOff(id: Int, reason: String) {
        val api = RetrofitUtil.getInstance().api
        val token: String = SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String
        api.supplyOffWithReason(token, id, reason)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(ac) {
                    override fun successCallback() {
                        // Supply removal matches on the supply id, so a buy post with the same
                        // number is not affected.
                        requirements.removeAll { it.supply?.id == id }
                        mSendingAdapter.notifyDataSetChanged()
                        Toast.makeText(ac, R.string.sending_deleteSuccess, Toast.LENGTH_SHORT).show()
                        if (requirements.isEmpty()) {
                            view?.findViewById<TextView>(R.id.tv_noData)?.visibility = View.VISIBLE
                            view?.findViewById<RecyclerView>(R.id.rv_sending)?.visibility = View.GONE
                        }
                    }
                })
    }

    /**
     * 个人资料
     */
    private fun account() {
        // Each success replaces accountDTO. A failure leaves the previous value, or null if none
        // has loaded.
        val api = RetrofitUtil.getInstance().api
        val token: String = SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String
        api.account(token)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<AccountDTO>(ac) {
                    override fun successCallback(result: AccountDTO) {
                        accountDTO = result
                    }
                })
    }

    /**
     * 求购置顶
     */
    private fun purchaseTop(id: Int) {
        // A successful pin only shows a toast, and the list is not reloaded here.
        val api = RetrofitUtil.getInstance().api
        val token: String = SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String
        api.purchaseTop(token, id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(ac) {
                    override fun successCallback() {
                        Toast.makeText(ac, R.string.buyPostSuccess_success, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * 卖货置顶
     */
    private fun supplyTop(id: Int) {
        // This is the same as purchaseTop but uses the supply endpoint, and the list is not
        // reloaded here either.
        val api = RetrofitUtil.getInstance().api
        val token: String = SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String
        api.supplyTop(token, id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(ac) {
                    override fun successCallback() {
                        Toast.makeText(ac, R.string.buyPostSuccess_success, Toast.LENGTH_SHORT).show()
                    }
                })
    }
}
