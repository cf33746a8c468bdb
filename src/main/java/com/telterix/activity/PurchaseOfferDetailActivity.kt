/*
 * Shows the details of one quote, fetched by the id in the "quote" extra. `init` sets up the
 * toolbar and a horizontal picture list backed by the shared `pictures` list, then `loadOffer`
 * requests the detail using the stored token. On success, `showOffer` fills in the bidder info,
 * price, quantity, notes and pictures, hiding each section whose data is absent. Tapping a picture
 * opens a viewer with the full list and the tapped index.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import com.bumptech.glide.Glide
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.adapter.SellDetailPicAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.PurchasingBidDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_purchase_offer_detail.*

class PurchaseOfferDetailActivity : AppCompatActivity() {

    // This is created in `init` before `loadOffer` runs, so `showOffer` can always notify it.
    private lateinit var picAdapter: SellDetailPicAdapter
    // The adapter holds this same list and it is also passed to the viewer. Its contents change
    // only in `showOffer`.
    private val pictures = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_offer_detail)
        init()
    }

    private fun init() {
        tool_purchaseOfferDetail.title = ""
        setSupportActionBar(tool_purchaseOfferDetail)

        rv_sellDetail_pic.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The lambda argument is the tapped position, which the viewer receives as "picIndex".
        picAdapter = SellDetailPicAdapter(this, pictures) {
            val intent = Intent(this, PictureViewerActivity::class.java)
            intent.putStringArrayListExtra("pic", pictures)
            intent.putExtra("picIndex", it)
            intent.putExtra("canDelete", 1)
            startActivity(intent)
        }
        rv_sellDetail_pic.adapter = picAdapter

        // A missing extra yields 0, and the request is still sent with that id.
        val quoteId = intent.getIntExtra("quote", 0)
        loadOffer(quoteId)
    }

    private fun loadOffer(id: Int) {
        // The token is read from shared preferences under the key from `getToken()`, falling back
        // to "". The cast assumes the stored value is a String.
        val token = SharedPreferencesUtils.getParam(
            this@PurchaseOfferDetailActivity,
            SharedPreferencesUtils.getToken(), ""
        ) as String
        // `bindUntilEvent` disposes the subscription at ON_DESTROY, so `successCallback` cannot
        // touch views after the activity is destroyed. Only the success path is overridden here.
        RetrofitUtil.getInstance().api.offerDetail(token, id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<PurchasingBidDTO>(this@PurchaseOfferDetailActivity) {
                    override fun successCallback(result: PurchasingBidDTO) {
                        showOffer(result)
                    }
                })
    }

    private fun showOffer(result: PurchasingBidDTO) {
        val user = result.bidder
        if (null != user) {
            ll_user.visibility = View.VISIBLE
            Glide.with(this@PurchaseOfferDetailActivity).load(user.portrait).into(img_icon)
            tv_nick.text = user.nickname
            // Levels 1, 2 and 3 map to the red, purple and blue labels. Any other level hides the
            // label.
            when (user.level) {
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
            if (user.certification) {
                tv_realName.visibility = View.VISIBLE
            } else {
                tv_realName.visibility = View.GONE
            }
            if (user.corporate) {
                tv_enterprise.visibility = View.VISIBLE
            } else {
                tv_enterprise.visibility = View.GONE
            }
        } else {
            ll_user.visibility = View.GONE
        }

        // The bid and the unit are joined as text with no separator between them.
        tv_quotePrice.text = (result.bid + result.unit)
        tv_quoteNum.text = getString(R.string.sellDetail_unit1, result.quantity)

        // The notes row and its divider `v_instructions` show only for non-null, non-empty text.
        // Otherwise both are hidden together.
        if (null != result.supplementary && result.supplementary!!.isNotEmpty()) {
            ll_instructions.visibility = View.VISIBLE
            v_instructions.visibility = View.VISIBLE
            tv_instructions.text = result.supplementary
        } else {
            ll_instructions.visibility = View.GONE
            v_instructions.visibility = View.GONE
        }
        if (null != result.pictures && result.pictures!!.isNotEmpty()) {
            rv_sellDetail_pic.visibility = View.VISIBLE
            v_pic.visibility = View.VISIBLE
            // Items are appended to the list the adapter already holds, so `notifyDataSetChanged`
            // is needed for them to appear.
            pictures.addAll(result.pictures!!)
            picAdapter.notifyDataSetChanged()
        } else {
            rv_sellDetail_pic.visibility = View.GONE
            v_pic.visibility = View.GONE
        }
    }

    //监听点击事件
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar back arrow finishes the screen. Every item is reported as handled.
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }
}
