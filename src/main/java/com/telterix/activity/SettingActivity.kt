/*
 * Shows the phone number passed in and links to feedback and the service agreement. Signing out
 * asks the server to unbind, then resets the stored user id and mid before closing.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.telterix.R
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * 设置：手机号（"phone"）、意见反馈、服务协议、退出登录
 */
class SettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setSupportActionBar(tool_setting)
        // A missing "phone" extra leaves the field empty.
        tv_phone.text = intent.getStringExtra("phone")
        ll_feedback.setOnClickListener { startActivity(Intent(this, FeedbackActivity::class.java)) }
        ll_protocol.setOnClickListener { startActivity(Intent(this, ProtocolActivity::class.java)) }
        tv_signOut.setOnClickListener { signOut() }
    }

    // The server unbinds the token; it stays stored as an anonymous token.
    private fun signOut() {
        // The token is sent even if it is empty. The stored values are reset only after a
        // successful reply, so a failed request leaves the user signed in locally.
        RetrofitUtil.getInstance().api.signOut(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.TOKEN, "") as String)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(this) {
                    override fun successCallback() {
                        SharedPreferencesUtils.setParam(this@SettingActivity, SharedPreferencesUtils.USER_ID, -1)
                        SharedPreferencesUtils.setParam(this@SettingActivity, SharedPreferencesUtils.MID, "")
                        finish()
                    }
                })
    }

    // Every item counts as handled; only the home button closes the screen.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }
}
