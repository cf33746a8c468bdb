/*
 * Withdraws an entered amount to a bank card. onCreate shows the passed balance and loads the
 * default card, and the user may replace it through BankCardSelectActivity. Both routes end in
 * showCard, which sets card, and withdraw refuses to send until a card and an amount are present.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.Toast
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.IdentityCertificationDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_withdraw.*

/**
 * 提现
 */
class WithdrawActivity : AppCompatActivity() {

    //提现到的银行卡
    private var card: IdentityCertificationDTO? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        tool_withdraw.title = ""
        setSupportActionBar(tool_withdraw)
        // The float balance is shown with toString, so 100f appears as "100.0" and a missing extra
        // as "0.0".
        tv_balance.text = getString(R.string.withdraw_balance, intent.getFloatExtra("balance", 0f).toString())
        ll_card.setOnClickListener {
            startActivityForResult(Intent(this, BankCardSelectActivity::class.java), 0)
        }
        tv_withdraw.setOnClickListener { withdraw() }
        // Until this reply arrives card is null, so an early withdraw tap only shows the
        // incomplete toast.
        defaultCard()
    }

    private fun defaultCard() {
        RetrofitUtil.getInstance().api.myBankCardDefault(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<IdentityCertificationDTO>(this) {
                    override fun successCallback(result: IdentityCertificationDTO) {
                        showCard(result)
                    }
                })
    }

    private fun showCard(dto: IdentityCertificationDTO) {
        card = dto
        // Only the last four characters of the number are shown; a number ending 4321 shows
        // "4321", and a shorter number shows in full.
        tv_card.text = "${dto.bankName} ${dto.number.takeLast(4)}"
    }

    private fun withdraw() {
        val dto = card
        // Only emptiness is checked. The amount text is sent unparsed, so a value like "0" or
        // "abc" still reaches the server.
        if (dto == null || edit_amount.text.isEmpty()) {
            Toast.makeText(this, R.string.withdraw_incomplete, Toast.LENGTH_SHORT).show()
            return
        }
        RetrofitUtil.getInstance().api.withdraw(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String,
                edit_amount.text.toString(), dto.id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(this) {
                    override fun successCallback() {
                        startActivity(Intent(this@WithdrawActivity, WithdrawSuccessActivity::class.java))
                        finish()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 1 must carry the chosen card under "dto", and that card replaces the current one;
        // other codes keep the current card.
        if (resultCode == 1) {
            showCard(data!!.getSerializableExtra("dto") as IdentityCertificationDTO)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }
}
