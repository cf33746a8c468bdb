/*
 * Shows the details of one sale listing and lets the user bookmark it, phone or chat with its
 * publisher, or open a quote screen. The listing is fetched from the server using the integer id
 * in the launching intent. onCreate sets up the status bar and the layout, then init starts the
 * detail request and wires the click handlers. The loaded listing is kept in purchasingDTO, which
 * the click handlers read. Collect and cancel requests flip that object's collected flag, so the
 * next tap sends the opposite request. Every request is bound to the activity's destroy event.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.bumptech.glide.Glide
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.MobileDTO
import com.telterix.bean.PurchasingDTO
import com.telterix.utils.ActivityUtils
import com.telterix.utils.DateUtils
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.NetworkImageHolderView

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.UserInfo

import kotlinx.android.synthetic.main.activity_sell_detail_pic.*

class SellDetailPicActivity : AppCompatActivity(), View.OnClickListener {

    // Read lazily on first use, when intent is already set. A missing "id" extra gives 0, and that
    // 0 is sent to the server as is.
    private val id by lazy {
        intent.getIntExtra("id", 0)
    }

    // Stays null until sellDetail succeeds, and collect, cancelCollect and the tap handlers all
    // depend on it. It is replaced on every successful load and mutated in place by the collect
    // requests.
    private var purchasingDTO: PurchasingDTO? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // There are three branches by API level. Level 21 and up lays content under a transparent
        // status bar, levels 19 and 20 use the translucent-status flag, and older devices get a
        // solid primary colour through ActivityUtils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //透明状态栏
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            this.window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
// 大于等于4.4使用下面的方式
            this.window.attributes.apply {
                // Inside apply, flags refers to the window's attributes, so OR-ing the flag keeps
                // any flags that were already set.
                flags = flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            }
        } else {
            ActivityUtils.setStatusBarColor(this, R.color.colorPrimary)
        }
        // This must run before init, because the synthetic view properties used there look their
        // views up in this inflated layout.
        setContentView(R.layout.activity_sell_detail_pic)
        init()
    }

    private fun init() {
        // The font comes from the app's assets, so the file named here must be bundled.
        tv_price.typeface = Typeface.createFromAsset(assets, "Helvetica-Condensed-Black-Se.ttf")

        // The request is asynchronous, so the listeners below can fire before any data arrives;
        // each handler copes with purchasingDTO still being null.
        sellDetail()

        img_back.setOnClickListener(this)
        frame_collect.setOnClickListener(this)
        frame_call.setOnClickListener(this)
        frame_chat.setOnClickListener(this)
        frame_quote.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
            R.id.frame_collect -> { // 是否点击过收藏
                // Before the listing has loaded, a tap on collect does nothing at all, not even
                // the login redirect.
                purchasingDTO?.let { purchasingDTO ->
                    val userId = SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getUserId(), -1)
                    // A stored user id of -1, which is also the default when no id is stored,
                    // counts as logged out. Any value that is not an Int counts as logged in.
                    if (userId is Int && userId == -1) {
                        startActivity(Intent(this, LoginActivity::class.java))
                    } else {
                        // The locally cached flag decides the request. For example, if collected
                        // is true, cancelCollect runs, and on success the flag becomes false, so
                        // the next tap calls collect.
                        if (purchasingDTO.collected) // 已收藏，点击取消收藏
                            cancelCollect()
                        else // 未收藏，点击收藏
                            collect()
                    }
                }
            }
            // This uses the intent's id rather than the loaded listing, so a quote can be opened
            // before the details arrive.
            R.id.frame_quote -> startActivity(Intent(this, QuoteActivity::class.java).putExtra("id", id))
            R.id.frame_call -> {
                // The call request needs the id from the server's response, so the tap is ignored
                // until sellDetail has succeeded.
                if (purchasingDTO != null)
                    purchasePhone(purchasingDTO!!.id)
            }
            R.id.frame_chat -> {
                // The login check comes before the null check, so a logged-out user is sent to
                // login even before the details have loaded; a listing without a publisher opens
                // no chat.
                val userId = SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getUserId(), -1)
                if (userId is Int && userId == -1)
                    startActivity(Intent(this, LoginActivity::class.java))
                else if (purchasingDTO?.publisher != null) {
                    val uri = Uri.parse("rong://${applicationInfo.packageName}")
                            .buildUpon()
                            .appendPath("conversation")
                            .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                            .appendQueryParameter("targetId", purchasingDTO!!.publisher.id.toString())
                            .appendQueryParameter("title", purchasingDTO!!.publisher.nickname)
                            .build()

                    // ACTION_VIEW lets the system resolve this URI to whichever activity declares
                    // the rong scheme and conversation path.
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.putExtra("pos", 1)
                    startActivity(intent)

                    // Seeds the chat library's user cache with the publisher's id, nickname and
                    // portrait, so the conversation can show them without another lookup.
                    RongIM.getInstance().refreshUserInfoCache(UserInfo(
                            purchasingDTO!!.publisher.id.toString(),
                            purchasingDTO!!.publisher.nickname,
                            Uri.parse(purchasingDTO!!.publisher.portrait)))
                }
            }
        }
    }

    /**
     * 电话购买
     *
     * @param id Int
     */
    private fun purchasePhone(id: Int) {
        // The token comes from preferences and defaults to an empty string. The server replies
        // with the publisher's phone number rather than the number being held locally.
        RetrofitUtil.getInstance().api.purchasePhone(SharedPreferencesUtils.getParam(this,
                SharedPreferencesUtils.getToken(), "") as String, id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object: HandleResponseUtils<MobileDTO>(this) {
                    override fun successCallback(result: MobileDTO) {
                        // ACTION_DIAL only opens the dialer with the number filled in. It places
                        // no call, so no call permission is needed.
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + result.mobile))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        this@SellDetailPicActivity.startActivity(intent)
                    }
                })
    }

    /**
     * 出售详情
     *
     */
    private fun sellDetail() {
        RetrofitUtil.getInstance().api.sellDetail(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String,
                id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object: HandleResponseUtils<PurchasingDTO>(this) {
                    override fun successCallback(result: PurchasingDTO) {
                        // 绑定数据
                        purchasingDTO = result

                        // The factory builds one NetworkImageHolderView per banner page, and each
                        // page shows one entry of result.pictures.
                        banner_buyDetail.setPages({
                            NetworkImageHolderView()
                        }, result.pictures)
                        banner_buyDetail.setPageIndicator(intArrayOf(R.mipmap.home_point_default, R.mipmap.home_point_select))

                        tv_title.text = result.title

                        // A null price shows "?", while 12.5 shows "12.5". The unit is set
                        // separately below.
                        tv_price.text = if (result.price1 == null) "?" else "${result.price1}"
                        tv_priceUnit.text = mContext.getString(R.string.sending_unit, result.priceUnit)
                        // A null contacts count is shown as 0.
                        tv_num.text = getString(R.string.buyDetail_num, result.contacts ?: 0)
                        // When pubdate is null, tv_date keeps whatever text the layout gave it.
                        if (result.pubdate != null) {
                            tv_date.text = getString(R.string.buyDetail_post, DateUtils.formatDotDateTime(result.pubdate))
                        }

                        // 发布者头像昵称
                        if (result.publisher != null) {
                            ll_user.visibility = View.VISIBLE
                            Glide.with(this@SellDetailPicActivity).load(result.publisher!!.portrait).into(img_icon)
                            tv_nick.text = result.publisher!!.nickname
                            // Levels 1, 2 and 3 select the red, purple and blue badge. Level 0, a
                            // null level or any other value hides the badge.
                            when(result.publisher?.level) {
                                0 -> img_vip.visibility = View.GONE
                                1 -> {
                                    img_vip.visibility = View.VISIBLE
                                    img_vip.setImageResource(R.mipmap.align_label_red)
                                }
                                2 -> {
                                    img_vip.visibility = View.VISIBLE
                                    img_vip.setImageResource(R.mipmap.align_label_purple)
                                }
                                3 -> {
                                    img_vip.visibility = View.VISIBLE
                                    img_vip.setImageResource(R.mipmap.align_label_blue)
                                }
                                else -> img_vip.visibility = View.GONE
                            }

                            if (result.publisher!!.certification) {
                                tv_realName.visibility = View.VISIBLE
                            } else {
                                tv_realName.visibility = View.GONE
                            }

                            if (result.publisher!!.corporate) {
                                tv_enterprise.visibility = View.VISIBLE
                            } else {
                                tv_enterprise.visibility = View.GONE
                            }

                            tv_send.text = getString(R.string.buy_send, result.publisher!!.releases)
                        } else {
                            ll_user.visibility = View.GONE
                        }

                        // The quantity and its unit are joined with no space. For example, 200
                        // with "kg" gives "200kg", and a null quantity gives "?kg".
                        val quantity1 = if (result.quantity1 == null) "?" else "${result.quantity1}"
                        tv_goodsNum.text = "$quantity1${result.quantityUnit}"
                        // A null province is replaced by the nationwide label, and a null city or
                        // district by an empty string. For example, province "X" with no city
                        // shows just "X".
                        tv_origin.text = "${result.province ?: mContext.getString(R.string.citySelect_national)}${result.city ?: ""}${result.district ?: ""}"
                        tv_spec.text = result.getsFruitNorms()
                        tv_time.text = getString(R.string.sellDetail_day, result.deliveryDays)
                        tv_address.text = result.shipAddress
                        // Only null hides the note section; an empty supplementary string still
                        // shows it, with no text.
                        if (result.supplementary == null) {
                            ll_note.visibility = View.GONE
                        } else {
                            ll_note.visibility = View.VISIBLE
                            tv_note.text = result.supplementary
                        }

                        // The icon and label are set from the server's flag so they match what the
                        // collect handler will read.
                        if (result.collected) {
                            img_collect.setImageResource(R.drawable.ic_goods_detail_collected)
                            tv_collect.text = getString(R.string.buyDetail_collected)
                        } else {
                            img_collect.setImageResource(R.drawable.ic_goods_detail_collect)
                            tv_collect.text = getString(R.string.buyDetail_collect)
                        }
                    }
                })
    }

    /**
     * 收藏
     *
     */
    private fun collect() {
        // The non-null assertion holds because onClick only calls this after checking
        // purchasingDTO.
        RetrofitUtil.getInstance().api.purchaseCollect(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String,
                purchasingDTO!!.id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object: HandleStateResponseUtils(this) {
                    override fun successCallback() {
                        // The local flag and the UI change only after the server confirms, so a
                        // failed request leaves the state unchanged.
                        purchasingDTO!!.collected = true
                        img_collect.setImageResource(R.drawable.ic_goods_detail_collected)
                        tv_collect.text = getString(R.string.buyDetail_collected)
                        Toast.makeText(this@SellDetailPicActivity, R.string.buyDetail_collect_success, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * 取消收藏
     *
     */
    private fun cancelCollect() {
        RetrofitUtil.getInstance().api.purchaseCancelCollect(
                SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String,
                purchasingDTO!!.id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object: HandleStateResponseUtils(this) {
                    override fun successCallback() {
                        // This mirrors collect: clearing the flag here makes the next tap send a
                        // collect request again.
                        purchasingDTO!!.collected = false
                        img_collect.setImageResource(R.drawable.ic_goods_detail_collect)
                        tv_collect.text = getString(R.string.buyDetail_collect)
                        Toast.makeText(this@SellDetailPicActivity, R.string.buyDetail_cancelCollect_success, Toast.LENGTH_SHORT).show()
                    }
                })
    }

}
