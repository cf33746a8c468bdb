/*
 * Loads one supply item by the "id" extra, fills the detail views and keeps the response in
 * supplyDTO. Collect and labels act only after that response has arrived, because both read
 * supplyDTO, and collecting also needs a logged-in user. Collect switches between collect and
 * cancelCollect according to the current state and flips that state only after the server
 * confirms. Call fetches the contact number on demand and opens the dialer with it.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.MobileDTO
import com.telterix.bean.SupplyDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_buy_detail.*

/**
 * 供应详情：收藏、电话联系、标签
 */
class BuyDetailActivity : AppCompatActivity(), View.OnClickListener {
    // Read on first use; it is 0 when the extra is absent and is used by every request on this
    // screen.
    private val id by lazy { intent.getIntExtra("id", 0) }
    // Null until buyDetail succeeds, so collect and labels taps do nothing before then.
    private var supplyDTO: SupplyDTO? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_detail)
        tool_buyDetail.title = ""
        setSupportActionBar(tool_buyDetail)
        frame_collect.setOnClickListener(this)
        frame_call.setOnClickListener(this)
        tv_labels.setOnClickListener(this)
        buyDetail()
    }

    private fun token() = SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.token, "") as String

    private fun buyDetail() {
        RetrofitUtil.getInstance().api.buyDetail(token(), id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<SupplyDTO>(this) {
                    override fun successCallback(result: SupplyDTO) {
                        supplyDTO = result
                        tv_title.text = result.title
                        // A missing price or quantity shows "?".
                        tv_price.text = result.price1 ?: "?"
                        tv_priceUnit.text = getString(R.string.sending_unit, result.priceUnit)
                        tv_goodsNum.text = "${result.quantity1 ?: "?"}${result.quantityUnit}"
                        // A missing province shows the nationwide label, and a missing city or
                        // district adds nothing; e.g. province P, city C and no district gives
                        // "PC".
                        tv_origin.text = (result.province ?: getString(R.string.citySelect_national)) + (result.city ?: "") + (result.district ?: "")
                        tv_spec.text = result.sFruitNorms
                        showCollected(result.collected)
                    }
                })
    }

    private fun showCollected(collected: Boolean) {
        img_collect.setImageResource(if (collected) R.drawable.ic_goods_detail_collected else R.drawable.ic_goods_detail_collect)
        tv_collect.text = getString(if (collected) R.string.buyDetail_collected else R.string.buyDetail_collect)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.frame_collect -> supplyDTO?.let { supply ->
                if (SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getUserId(), -1) == -1) {
                    startActivity(Intent(this, LoginActivity::class.java))
                    return
                }
                val api = RetrofitUtil.getInstance().api
                (if (supply.collected) api.cancelCollect(token(), id) else api.collect(token(), id))
                        .compose(RxSchedulers.switchThread())
                        .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                        .subscribe(object : HandleStateResponseUtils(this) {
                            override fun successCallback() {
                                // The local flag is flipped only on success, so a failed request
                                // leaves the icon and text unchanged.
                                supply.collected = !supply.collected
                                showCollected(supply.collected)
                                Toast.makeText(this@BuyDetailActivity, if (supply.collected) R.string.buyDetail_collect_success
                                else R.string.buyDetail_cancelCollect_success, Toast.LENGTH_SHORT).show()
                            }
                        })
            }
            R.id.frame_call -> RetrofitUtil.getInstance().api.supplyPhone(token(), id)
                    .compose(RxSchedulers.switchThread())
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .subscribe(object : HandleResponseUtils<MobileDTO>(this) {
                        override fun successCallback(result: MobileDTO) {
                            // ACTION_DIAL only fills the dialer with the number; the user still
                            // has to place the call.
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + result.mobile))
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        }
                    })
            R.id.tv_labels -> supplyDTO?.let {
                // Null labels become an empty list, so the label screen always gets a list.
                startActivity(Intent(this, LabelListActivity::class.java).putStringArrayListExtra("list", ArrayList(it.labels ?: listOf())))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) finish()
        return true
    }
}
