/*
 * Handles each Retrofit Response by its HTTP status code before any screen-specific code runs. A
 * success with a body goes to the abstract successCallback. Other outcomes either open the login
 * screen, show a toast, or call failCallback. Failure messages come from the "msg_ascii" header,
 * whose values are numeric character codes rebuilt into text. onSubscribe and onComplete do
 * nothing, so subclasses only need successCallback and, optionally, failCallback.
 */
package com.telterix.api

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.telterix.activity.LoginActivity
import com.telterix.utils.Constants
import com.telterix.utils.Logger
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.Response

/**
 * 描述：一个自定的HandleResponseUtils泛型类，可以用在网络请求接口收到响应以后
 * 对请求到的结果进行统一处理（比如登陆过期了，HTTP不同状态code状态的处理），之后在成功的回调，
 * 失败的回调中实现每个网络请求内部的UI刷新等逻辑代码。
 */
abstract class HandleResponseUtils<T>(val mContext: Context) : Observer<Response<T>> {
    override fun onNext(tResponse: Response<T>) {
        when (tResponse.code()) {
            Constants.HTTP_OK -> if (tResponse.body() == null) {
                // A 200 response with a null body is treated as a failure, and its message is read
                // from the header.
                failCallback(asciiToString(tResponse.headers().values("msg_ascii").map { s -> s.toInt() }))
            } else {
                successCallback(tResponse.body()!!)
            }

            Constants.HTTP_BAD_REQUEST ->
                failCallback(asciiToString(tResponse.headers().values("msg_ascii").map { s -> s.toInt() }))

            /**
             * 登陆过期，跳转到登录页
             */
            Constants.HTTP_PAYMENT_REQUIRED -> {
                // This branch starts LoginActivity and calls neither callback, so the caller's UI
                // gets no failure signal.
                val intent = Intent(mContext, LoginActivity::class.java)
                mContext.startActivity(intent)
            }
            // This code only shows a toast and does not call failCallback.
            Constants.HTTP_NOT_ACCEPTABLE -> Toast.makeText(mContext, asciiToString(tResponse.headers().values("msg_ascii").map { s -> s.toInt() }), Toast.LENGTH_SHORT).show()
            // 404, 500 and every other code are logged and reach failCallback with no message.
            else -> {
                Logger.i("code：" + tResponse.code() + "   msg：" + asciiToString(tResponse.headers().values("msg_ascii").map { s -> s.toInt() }))
                failCallback(null)
            }
        }
    }

    /**
     * Errors, e.g. a network failure, are logged and reach failCallback with no message.
     */
    override fun onError(t: Throwable) {
        Logger.i(t.toString())
        failCallback(null)
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onComplete() {
    }


    abstract fun successCallback(result: T)

    /**
     * The default shows a toast for a non-null message and stays silent for null. Overrides can
     * refresh their own UI on failure.
     */
    open fun failCallback(s: String?) {
        if (s!=null){
            Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each number becomes the character with that code, so [79, 75] gives "OK". An empty list
     * gives "".
     */
    fun asciiToString(arr: List<Int>): String {
        val buffer = StringBuffer()
        for (i in arr.indices) {
            buffer.append(arr[i].toChar())
        }
        return buffer.toString()
    }
}
