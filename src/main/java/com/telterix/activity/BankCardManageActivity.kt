/*
 * Shows one bank card passed in as the "dto" extra and lets the user delete it; a successful
 * delete closes the screen. The card colour comes from the "pos" extra, so it matches the card's
 * position in the list that opened this screen.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.view.MenuItem
import android.widget.TextView
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.IdentityCertificationDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_bank_card_manage.*

/**
 * 银行卡管理：显示一张卡，可删除
 */
class BankCardManageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_card_manage)
        tool_bankCardManage.title = ""
        setSupportActionBar(tool_bankCardManage)

        // The "dto" extra is required; without it this cast throws.
        val dto = intent.getSerializableExtra("dto") as IdentityCertificationDTO
        // 与列表中同一位置的卡颜色一致
        val color = if (intent.getIntExtra("pos", 0) % 2 == 0) R.color.color_card_blue else R.color.color_pink
        // Even positions give blue and odd positions give pink, e.g. pos 3 is pink.
        findViewById<CardView>(R.id.card_bankCard).setCardBackgroundColor(ContextCompat.getColor(this, color))
        findViewById<TextView>(R.id.tv_bankName).text = dto.bankName
        val number = dto.number
        // Only the last four characters are shown, e.g. "6222001234" shows "1234". A null number,
        // or one of four characters or fewer, shows nothing.
        findViewById<TextView>(R.id.tv_cardNumber).text = if (number != null && number.length > 4) number.substring(number.length - 4) else ""

        tv_delete.setOnClickListener {
            // The delete request carries the id of the card passed in, not anything read back from
            // the views.
            RetrofitUtil.getInstance().api.deleteCard(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String, dto.id)
                    .compose(RxSchedulers.switchThread())
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .subscribe(object : HandleStateResponseUtils(this) {
                        override fun successCallback() {
                            finish()
                        }
                    })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }
}
