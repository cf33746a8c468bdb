/*
 * Shows the user's points balance, fetched once from the account endpoint, in a condensed font
 * loaded from assets. Tapping the detail link opens PointsDetailActivity. The balance view stays
 * unchanged until the request succeeds.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.AccountDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils

import kotlinx.android.synthetic.main.activity_points_mall.*

class PointsMallActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_points_mall)
        init()
    }

    private fun init() {
        tool_poinsMall.title = ""
        setSupportActionBar(tool_poinsMall)

        tv_myPoints.typeface = Typeface.createFromAsset(assets, "Helvetica-Condensed-Black-Se.ttf")

        loadAccount()

        tv_detail.setOnClickListener {
            startActivity(Intent(this,PointsDetailActivity::class.java))
        }
    }

    private fun loadAccount() {
        // The token stored under the key from SharedPreferencesUtils.getToken() is sent,
        // defaulting to "". The subscription is dropped at ON_DESTROY.
        RetrofitUtil.getInstance().api.account(SharedPreferencesUtils
                .getParam(this, SharedPreferencesUtils.getToken(), "") as String)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<AccountDTO>(this) {

                    override fun successCallback(result: AccountDTO) {
                        handleAccount(result)
                    }

                    fun handleAccount(result: AccountDTO) {
                        // The bonus is passed through toInt() before display, so it appears as a
                        // whole number.
                        tv_myPoints.text=result.bonus.toInt().toString()
                    }
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (android.R.id.home == item.itemId) {
            finish()
        }

        // True is returned for every item; only the home button acts, by closing the screen.
        return true
    }

}
