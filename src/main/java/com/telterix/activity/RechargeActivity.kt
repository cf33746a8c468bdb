/*
 * Tops up the coin balance. The user enters a whole amount and picks WeChat or Alipay, recharge
 * asks the server for a bill, and the bill's secret drives the chosen payment SDK. Alipay runs
 * payV2 on a worker thread and posts the outcome to payHandler, which checks the status code.
 * WeChat sends a PayReq built from the secret, and CallbackHolder is registered in onCreate and
 * cleared in onDestroy. Both success paths end in handleSuccess, which relies on amount still
 * holding the paid value.
 */
package com.telterix.activity

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.google.gson.GsonBuilder
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.AccountBillDTO
import com.telterix.bean.WxPayBean
import com.telterix.utils.CallbackHolder
import com.telterix.utils.PayResultParser
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_recharge.*

/**
 * 果币充值
 */
class RechargeActivity : AppCompatActivity(), View.OnClickListener, CallbackHolder.SuccessCallback {

    // Tags payment-result messages so payHandler ignores any other message.
    private val SDK_PAY_FLAG = 1
    //选择支付渠道 0-微信 1-支付宝
    private var payChannel: Int = 0
    //充值金额
    private var amount = 0
    //处理支付宝支付结果的 Handler
    private val payHandler = @SuppressLint("HandlerLeak")
    // Created on the main thread, so handleMessage runs there and may touch views and start
    // activities even though payV2 ran on a worker thread.
    object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                // Status "9000" counts as paid and "6001" as cancelled; every other status,
                // including a null one, shows the failure toast.
                val resultStatus = PayResultParser(msg.obj as Map<String, String>).resultStatus
                when {
                    TextUtils.equals(resultStatus, "9000") -> handleSuccess()
                    resultStatus == "6001" -> Toast.makeText(this@RechargeActivity, R.string.pay_cancel, Toast.LENGTH_SHORT).show()
                    else -> Toast.makeText(this@RechargeActivity, R.string.pay_fail, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
        tool_recharge.title = ""
        setSupportActionBar(tool_recharge)
        ll_wechat.setOnClickListener(this)
        ll_alipay.setOnClickListener(this)
        tv_protocol.setOnClickListener(this)
        tv_pay.setOnClickListener(this)
        // Registers this activity with CallbackHolder so handleSuccess can be called from outside
        // this class; onDestroy clears the registration.
        CallbackHolder.getInstance().setCallback(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_wechat -> {
                // The two images mirror payChannel; WeChat, channel 0, is the default.
                img_wechat.setImageResource(R.drawable.ic_pay_selected)
                img_alipay.setImageResource(R.drawable.ic_pay_select)
                payChannel = 0
            }
            R.id.ll_alipay -> {
                img_alipay.setImageResource(R.drawable.ic_pay_selected)
                img_wechat.setImageResource(R.drawable.ic_pay_select)
                payChannel = 1
            }
            R.id.tv_protocol -> startActivity(Intent(this, ProtocolActivity::class.java).putExtra("pos", 1))
            R.id.tv_pay -> {
                // Only whole numbers are accepted: "50" gives 50, while "12.5", blank or other
                // text give 0 and stop at the toast.
                amount = edit_amount.text.toString().toIntOrNull() ?: 0
                if (amount <= 0) {
                    Toast.makeText(this, R.string.recharge_noAmount, Toast.LENGTH_SHORT).show()
                } else if (payChannel == 1) {
                    // Channel codes sent to the server are 1001 for Alipay and 1002 for WeChat;
                    // successCallback branches on the same code.
                    recharge(1001)
                } else {
                    val wechat = WXAPIFactory.createWXAPI(this, null)
                    // WeChat must be installed and new enough for payments before any bill is
                    // created.
                    if (!wechat.isWXAppInstalled)
                        Toast.makeText(this, R.string.login_noWechat, Toast.LENGTH_SHORT).show()
                    else if (wechat.wxAppSupportAPI < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT)
                        Toast.makeText(this, R.string.weChatNotSupport, Toast.LENGTH_SHORT).show()
                    else
                        recharge(1002)
                }
            }
        }
    }

    /**
     * 生成充值账单后按渠道调起支付
     */
    private fun recharge(channel: Int) {
        RetrofitUtil.getInstance().api.recharge(
                SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String,
                amount, channel)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<AccountBillDTO>(this) {
                    // The bill's secret is passed to payV2 as the order text for 1001; for 1002 it
                    // is JSON mapped field by field onto a PayReq.
                    override fun successCallback(result: AccountBillDTO) {
                        if (channel == 1001) {
                            // payV2 runs on its own thread so the main thread is not held while
                            // the payment app is open; its result map travels in the message.
                            Thread(Runnable {
                                val msg = Message()
                                msg.what = SDK_PAY_FLAG
                                msg.obj = PayTask(this@RechargeActivity).payV2(result.secret, true)
                                payHandler.sendMessage(msg)
                            }).start()
                        } else {
                            val wechat = WXAPIFactory.createWXAPI(this@RechargeActivity, null)
                            wechat.registerApp("YOUR_WECHAT_APP_ID")
                            val wxPayBean = GsonBuilder().create().fromJson(result.secret, WxPayBean::class.java)
                            val req = PayReq()
                            req.appId = wxPayBean.appid
                            req.partnerId = wxPayBean.partnerid
                            req.prepayId = wxPayBean.prepayid
                            req.packageValue = wxPayBean.getPackageX()
                            req.nonceStr = wxPayBean.noncestr
                            req.timeStamp = wxPayBean.timestamp
                            req.sign = wxPayBean.getSign()
                            // sendReq only hands off the request; no payment result comes back
                            // from this call.
                            wechat.sendReq(req)
                        }
                    }
                })
    }

    override fun handleSuccess() {
        // amount is the field set at the last pay tap, for example 50 after paying 50.
        startActivity(Intent(this, RechargeSuccessActivity::class.java).putExtra("value", amount))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the callback stops the holder from calling into a destroyed activity.
        CallbackHolder.getInstance().setCallback(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }
}
