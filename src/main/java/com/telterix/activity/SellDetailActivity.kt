/*
 * Shows the detail of one listing whose id comes from the launching intent, and lets the user
 * collect or uncollect it, dial its contact, chat with its publisher or open a quote screen.
 * onCreate calls init, which sets up the toolbar and font, starts the sellDetail request and
 * registers the click listeners; a successful response goes to showDetail, which stores it in
 * purchasingDTO and fills the views. purchasingDTO is null until that load succeeds, so collect
 * and call taps do nothing before then, and neither does chat for a logged-in user. Collect and
 * chat treat a stored userId of -1 as logged out and open LoginActivity instead. Every request is
 * disposed at ON_DESTROY.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.MobileDTO
import com.telterix.bean.PurchasingDTO
import com.telterix.utils.DateUtils
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.UserInfo

class SellDetailActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Assigned only by showDetail; collect and cancelCollect flip its collected flag after a
     * server success, which is what the next collect tap reads to choose which request to send.
     */
    private var purchasingDTO: PurchasingDTO? = null
    /**
     * Read lazily from the "id" extra, defaulting to 0 when the extra is absent; used for the
     * detail request and passed on to QuoteActivity.
     */
    private val id by lazy { intent.getIntExtra("id",0) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_detail)
        init()
    }

    private fun init() {
        findViewById<Toolbar>(R.id.tool_sellDetail).title = ""
        setSupportActionBar(findViewById(R.id.tool_sellDetail))
        findViewById<TextView>(R.id.tv_price).typeface = Typeface.createFromAsset(assets, "Helvetica-Condensed-Black-Se.ttf")
        //加载数据
        sellDetail()
        findViewById<FrameLayout>(R.id.frame_collect).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.frame_call).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.frame_chat).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.frame_quote).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.frame_collect -> {
                purchasingDTO?.run {
                    // The default of -1 is what marks a user without a stored id, checked on the
                    // next line.
                    val userId = SharedPreferencesUtils.getParam(this@SellDetailActivity, SharedPreferencesUtils.userId, -1)
                    if (userId != -1) {
                        // The request is picked from the last known state, and the UI only changes
                        // in the success callback, so the icon always matches what the server
                        // accepted.
                        if (collected) {
                            cancelCollect()
                        } else {
                            collect()
                        }
                    } else {
                        startActivity(Intent(this@SellDetailActivity, LoginActivity::class.java))
                    }
                }

            }
            // Unlike the other actions, this needs neither a login nor a loaded detail; it
            // forwards the intent id as is.
            R.id.frame_quote -> startActivity(Intent(this, QuoteActivity::class.java).putExtra("id", id))
            R.id.frame_call -> purchasingDTO?.let {
                // Uses the id from the loaded detail, not the intent extra.
                purchasePhone(it.id)
            }
            R.id.frame_chat -> {
                val userId = SharedPreferencesUtils.getParam(this@SellDetailActivity, SharedPreferencesUtils.userId, -1)
                if (userId != -1) {
                    // Nothing to open before the detail has loaded, or for a listing without a
                    // publisher.
                    if (purchasingDTO?.publisher == null) return
                    val uri: Uri = Uri.parse("rong://" + applicationInfo.packageName).buildUpon()
                            .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                            .appendQueryParameter("targetId", purchasingDTO!!.publisher.id.toString())
                            .appendQueryParameter("title", purchasingDTO!!.publisher.nickname).build()
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.putExtra("pos", 1)
                    startActivity(intent)
                    // Pushes the publisher's id, nickname and portrait into the RongIM user-info
                    // cache, so the conversation can show them.
                    RongIM.getInstance().refreshUserInfoCache(UserInfo(purchasingDTO!!.publisher.id.toString(), purchasingDTO!!.publisher.nickname, Uri.parse(purchasingDTO!!.publisher.portrait)))
                } else {
                    startActivity(Intent(this@SellDetailActivity, LoginActivity::class.java))
                }
            }
        }
    }
    /**获取联系人手机号*/
    private fun purchasePhone(purchaseId: Int) {
        // The token is read with "" as its default and cast to String?. The response is delivered
        // on the thread RxSchedulers.switchThread sets up, and bindUntilEvent ends the
        // subscription at ON_DESTROY, so no callback reaches a destroyed activity.
        RetrofitUtil.getInstance().api.purchasePhone(SharedPreferencesUtils.getParam(
                this@SellDetailActivity, SharedPreferencesUtils.token, "") as String?, purchaseId).compose(RxSchedulers.switchThread()).bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribe(object : HandleResponseUtils<MobileDTO>(this@SellDetailActivity) {
            override fun successCallback(result: MobileDTO) {
                dialMobile(result)
            }
        })
    }
    private fun dialMobile(mobile: MobileDTO) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        val phoneIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile.mobile))
        phoneIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(phoneIntent)
    }

    /**加载采购详情*/
    private fun sellDetail() {
        // Same token and lifecycle pattern as purchasePhone; if the intent carried no id, this
        // asks for id 0.
        RetrofitUtil.getInstance().api.sellDetail(SharedPreferencesUtils.getParam(
                this@SellDetailActivity, SharedPreferencesUtils.token, "") as String?, id).compose(RxSchedulers.switchThread()).bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribe(object : HandleResponseUtils<PurchasingDTO>(this@SellDetailActivity) {
            override fun successCallback(result: PurchasingDTO) {
                showDetail(result, mContext)
            }
        })
    }

    /**
     * Stores the detail first, which enables the click actions, then fills each view. Nullable
     * fields fall back as shown. The origin line takes province, or shipAddress when province is
     * null or empty, and appends city and district with null read as "". For example, province
     * "A", city "B" and district null give "AB".
     */
    private fun showDetail(detail: PurchasingDTO, context: Context) {
        purchasingDTO = detail
        findViewById<TextView>(R.id.tv_title).text = detail.title
        //设置价格
        // The value always goes through Float, so a price of 12 shows as "12.0". A missing price
        // shows "?".
        findViewById<TextView>(R.id.tv_price).text = detail.price1?.toFloat()?.toString() ?: "?"
        findViewById<TextView>(R.id.tv_priceUnit).text = context.getString(R.string.sending_unit, detail.priceUnit)
        // A null contact count shows as 0.
        findViewById<TextView>(R.id.tv_num).text = getString(R.string.buyDetail_num, detail.contacts ?: 0)

        // Without a pubdate, tv_date keeps whatever text the layout gave it.
        if (detail.pubdate != null) {
            findViewById<TextView>(R.id.tv_date).text = getString(R.string.buyDetail_post, DateUtils.formatDotDateTime(detail.pubdate))
        }
        if (detail.publisher != null) {
            findViewById<LinearLayout>(R.id.ll_user).visibility = View.VISIBLE
            //头像
            Glide.with(this).load(detail.publisher.portrait).into(findViewById<ImageView>(R.id.img_icon))
            //姓名
            findViewById<TextView>(R.id.tv_nick).text = detail.publisher.nickname
            //会员等级
            val level = detail.publisher.level
            val imgVip = findViewById<ImageView>(R.id.img_vip)
            // Levels 1 to 3 each get their own badge image; 0 and any other value hide the badge.
            when (level) {
                0 -> imgVip.visibility = View.GONE
                1 -> {
                    imgVip.visibility = View.VISIBLE
                    imgVip.setImageResource(R.mipmap.align_label_red)
                }
                2 -> {
                    imgVip.visibility = View.VISIBLE
                    imgVip.setImageResource(R.mipmap.align_label_purple)
                }
                3 -> {
                    imgVip.visibility = View.VISIBLE
                    imgVip.setImageResource(R.mipmap.align_label_blue)
                }
                else -> imgVip.visibility = View.GONE
            }
            //实名认证
            val certification = detail.publisher.certification
            // The certified and corporate flags toggle their labels independently, so both, one or
            // neither can show.
            findViewById<TextView>(R.id.tv_realName).visibility = if (certification) View.VISIBLE else View.GONE
            val corporate = detail.publisher.corporate
            findViewById<TextView>(R.id.tv_enterprise).visibility = if (corporate) View.VISIBLE else View.GONE
            //发布信息数量
            findViewById<TextView>(R.id.tv_send).text = getString(R.string.buy_send, detail.publisher.releases)
        }else{
            findViewById<LinearLayout>(R.id.ll_user).visibility = View.GONE
        }
        //设置供货量
        val quantity = detail.quantity1?.toInt()?.toString() ?: "?"
        // The quantity is cut to an Int, so 12.7 shows as "12" before the unit is appended, and a
        // missing quantity shows "?".
        findViewById<TextView>(R.id.tv_goodsNum).text = quantity + detail.quantityUnit

        //设置地址
        findViewById<TextView>(R.id.tv_origin).text = (if (detail.province.isNullOrEmpty()) detail.shipAddress else detail.province) +
                (detail.city?:"")+(detail.district?:"")
        //规格
        findViewById<TextView>(R.id.tv_spec).text = detail.sFruitNorms
        //供货周期
        findViewById<TextView>(R.id.tv_time).text = getString(R.string.sellDetail_day, detail.deliveryDays)
        //发货地址
        findViewById<TextView>(R.id.tv_address).text = detail.shipAddress
        //附加说明
        if (detail.supplementary == null) {
            // Only null hides the note block; an empty string still shows it, with an empty text.
            findViewById<LinearLayout>(R.id.ll_note).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_note).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_note).text = detail.supplementary
        }
        //是否收藏
        if (detail.collected) {
            // Uses the same image and string pairs that collect and cancelCollect set on success,
            // so the initial state and the toggled state look alike.
            findViewById<ImageView>(R.id.img_collect).setImageResource(R.drawable.ic_goods_detail_collected)
            findViewById<TextView>(R.id.tv_collect).text = getString(R.string.buyDetail_collected)
        } else {
            findViewById<ImageView>(R.id.img_collect).setImageResource(R.drawable.ic_goods_detail_collect)
            findViewById<TextView>(R.id.tv_collect).text = getString(R.string.buyDetail_collect)
        }
    }


    /**收藏*/
    private fun collect() {
        // Called only from onClick inside purchasingDTO?.run, so the non-null assertions here and
        // in the callback hold as long as nothing resets the field, and nothing does.
        RetrofitUtil.getInstance().api.purchaseCollect(
                SharedPreferencesUtils.getParam(this@SellDetailActivity, SharedPreferencesUtils.token, "") as String?,
                purchasingDTO!!.id)
                .compose(RxSchedulers.switchThread()).bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribe(object : HandleStateResponseUtils(this@SellDetailActivity) {
                    override fun successCallback() {
                        // The flag changes only after the server confirms, so a failed request
                        // leaves both the state and the UI as they were.
                        purchasingDTO!!.collected = true
                        findViewById<ImageView>(R.id.img_collect).setImageResource(R.drawable.ic_goods_detail_collected)
                        findViewById<TextView>(R.id.tv_collect).text = getString(R.string.buyDetail_collected)
                        Toast.makeText(this@SellDetailActivity, R.string.buyDetail_collect_success, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**取消收藏*/
    private fun cancelCollect() {
        // Mirror of collect: same precondition on purchasingDTO, and it reverts the flag, icon and
        // text only on success.
        RetrofitUtil.getInstance().api.purchaseCancelCollect(
                SharedPreferencesUtils.getParam(this@SellDetailActivity, SharedPreferencesUtils.token, "") as String?,
                purchasingDTO!!.id).compose(RxSchedulers.switchThread()).bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribe(object : HandleStateResponseUtils(this@SellDetailActivity) {
            override fun successCallback() {
                purchasingDTO!!.collected = false
                findViewById<ImageView>(R.id.img_collect).setImageResource(R.drawable.ic_goods_detail_collect)
                findViewById<TextView>(R.id.tv_collect).text = getString(R.string.buyDetail_collect)
                Toast.makeText(this@SellDetailActivity, R.string.buyDetail_cancelCollect_success, Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * The toolbar's home button closes the screen. Returning true for every item marks all menu
     * selections as handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }

}
