/*
 * Logs in with the typed phone and password, sending along the stored token and push client id,
 * then stores the returned user id and mid and closes.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.UserDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_login.*

/**
 * 登录：手机号 + 密码，登录后令牌归属该用户
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        tv_login.setOnClickListener { login() }
    }

    private fun login() {
        // Phone and password go out exactly as typed; an empty field is not blocked here.
        RetrofitUtil.getInstance().api
                .login(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.token, "") as String,
                        edit_phone.text.toString(), edit_password.text.toString(),
                        SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.GETUI_CLIENT, "") as String)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<UserDTO>(this) {
                    override fun successCallback(result: UserDTO) {
                        SharedPreferencesUtils.setParam(this@LoginActivity, SharedPreferencesUtils.userId, result.id)
                        // The user id is stored as returned; a null mid is saved as an empty
                        // string.
                        SharedPreferencesUtils.setParam(this@LoginActivity, SharedPreferencesUtils.mid, result.mid ?: "")
                        // finish runs only on success, so this code leaves the form open after a
                        // failed login.
                        finish()
                    }
                })
    }
}
