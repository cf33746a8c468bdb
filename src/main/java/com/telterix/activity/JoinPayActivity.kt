/*
 * Handles payment for a VIP level through WeChat or Alipay. The user picks a channel, and tapping
 * pay asks the server for a bill through api.join with the token, level and channel code. The bill
 * number is kept in `no`, and the returned `secret` goes to the chosen SDK on a worker thread.
 * Alipay's result comes back through payHandler on the main thread, while the other success path
 * arrives via CallbackHolder calling handleSuccess. Both success paths open JoinSuccessActivity
 * with `level` and `no`, then finish. The CallbackHolder callback is registered in initViews and
 * cleared in onDestroy.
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
import com.telterix.utils.PayResultParser
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.utils.CallbackHolder
import kotlinx.android.synthetic.main.activity_join_pay.*

/**
 * 付款
 */
class JoinPayActivity : AppCompatActivity(), View.OnClickListener, CallbackHolder.SuccessCallback {

    //sdk支付完成标记
    private val SDK_PAY_FLAG = 1

    //应该支付的金额
    private val pay by lazy { intent.getIntExtra("pay", 0) }
    //购买的 VIP 等级
    private val level by lazy { intent.getIntExtra("level", 0) }
    //选择支付渠道 0-微信 1-支付宝
    private var payChannel: Int = 0
    // 生成的账单号
    private var no: String? = null
    //处理支付宝支付的 Handler
    private val payHandler = @SuppressLint("HandlerLeak")
    // The no-argument Handler binds to the looper of the thread that builds the activity, which is
    // the main thread. So handleMessage runs on the UI thread and can start activities and show
    // toasts after the Alipay worker thread posts its result.
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // msg.obj is the map that payV2 returns in the Alipay worker runnable, cast
                    // without a type check.
                    val result = PayResultParser(msg.obj as Map<String, String>)
                    val resultStatus = result.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付宝支付成功
                        startActivity(Intent(this@JoinPayActivity,
                                JoinSuccessActivity::class.java).apply {
                            putExtra("level", level)
                            putExtra("no", no)
                        })
                        // Finishing means Back from the success screen does not return to this
                        // payment page.
                        finish()
                    } else {
                        // TextUtils.equals accepts null, so a missing status lands here. "6001"
                        // shows the cancel message, and every other status shows the generic
                        // failure message.
                        when (resultStatus) {
                            "6001" -> Toast.makeText(this@JoinPayActivity,
                                    R.string.pay_cancel, Toast.LENGTH_SHORT).show()
                            else -> Toast.makeText(this@JoinPayActivity,
                                    getString(R.string.pay_fail), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_pay)
        initViews()
    }

    //初始化 UI 控件
    private fun initViews() {
        //设置 toolbar 标题与返回键
        tool_joinPay.title = ""
        // The title is cleared before the toolbar is installed, so only the navigation shows. Taps
        // on home are handled in onOptionsItemSelected.
        setSupportActionBar(tool_joinPay)
        //显示应付款数量
        tv_payValue.text = pay.toString()

        //根据不同会员等级显示 “一年后升级”
        if (intent.getIntExtra("userLevel", 0) == 0) {
            //若之前不是会员，隐藏“一年后升级”
            tv_up.visibility = View.GONE
        }

        ll_wechat.setOnClickListener(this)
        ll_alipay.setOnClickListener(this)
        tv_pay.setOnClickListener(this)

        //设置支付成功的回调
        CallbackHolder.getInstance().setCallback(this)
    }

    // The two channel rows swap the check images and set payChannel, returning early if that
    // channel is already chosen. tv_pay starts payment for whichever channel is current, which
    // defaults to 0.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_wechat -> {
                //微信支付
                if (payChannel == 0)
                    return
                img_wechat.setImageResource(R.drawable.ic_pay_selected)
                img_alipay.setImageResource(R.drawable.ic_pay_select)
                payChannel = 0
            }
            R.id.ll_alipay -> {
                //支付宝支付
                if (payChannel == 1)
                    return
                img_alipay.setImageResource(R.drawable.ic_pay_selected)
                img_wechat.setImageResource(R.drawable.ic_pay_select)
                payChannel = 1
            }
            R.id.tv_pay -> {
                //立即支付
                if (payChannel == 0) {
                    //微信支付
                    val wechat = WXAPIFactory.createWXAPI(this@JoinPayActivity, null)
                    // WeChat must be installed and its API level must be at least
                    // PAY_SUPPORTED_SDK_INT. Otherwise only a toast appears and no bill is
                    // requested from the server.
                    if (wechat.isWXAppInstalled) {
                        //若安装微信，支持开放 API 发起支付
                        if (wechat.wxAppSupportAPI >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT)
                            payByChannel(1002)
                        else
                            Toast.makeText(this, R.string.weChatNotSupport, Toast.LENGTH_SHORT).show()
                    } else
                        Toast.makeText(this, R.string.login_noWechat, Toast.LENGTH_SHORT).show()
                } else if (payChannel == 1) {
                    //支付宝支付
                    payByChannel(1001)
                }
            }
        }
    }

    /**
     * 根据不同的支付渠道调用不同支付方式
     * @param channel 支付渠道
     */
    private fun payByChannel(channel: Int) {
        // The token is read from SharedPreferences under the key that getToken() returns,
        // defaulting to "". bindUntilEvent drops the subscription at ON_DESTROY, so a late
        // response never touches a destroyed activity.
        RetrofitUtil.getInstance().api.join(
                SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String,
                level, channel)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(@SuppressLint("CheckResult")
                object : HandleResponseUtils<AccountBillDTO>(this) {
                    // `no` is stored before either SDK launches, so both success paths can forward
                    // the bill number.
                    override fun successCallback(o: AccountBillDTO) {
                        val result = o as AccountBillDTO
                        no = result.no
                        when (channel) {
                            1001 -> {
                                //支付宝支付
                                val payRunnable = Runnable {
                                    // payV2 blocks until the Alipay flow ends, which is why it
                                    // runs on a new Thread. Its result map goes back to the UI
                                    // through payHandler with what = SDK_PAY_FLAG.
                                    val alipay = PayTask(this@JoinPayActivity)
                                    val alipayResult = alipay.payV2(result.secret, true)
                                    val msg = Message()
                                    msg.what = SDK_PAY_FLAG
                                    msg.obj = alipayResult
                                    payHandler.sendMessage(msg)
                                }
                                Thread(payRunnable).start()
                            }
                            1002 -> {
                                //微信支付
                                val wechat = WXAPIFactory
                                        .createWXAPI(this@JoinPayActivity, null)
                                //初始化微信账号信息
                                wechat.registerApp("YOUR_WECHAT_APP_ID")
                                // `secret` is parsed as JSON into WxPayBean, and its fields are
                                // copied one for one into PayReq. sendReq only hands the request
                                // to the WeChat client, so no result is read here.
                                Thread(Runnable {
                                    val req = PayReq()
                                    //解析得到微信的支付相关参数
                                    val wxPayBean = GsonBuilder().create()
                                            .fromJson(result.secret, WxPayBean::class.java)
                                    req.appId = wxPayBean.appid
                                    req.partnerId = wxPayBean.partnerid
                                    req.prepayId = wxPayBean.prepayid
                                    req.packageValue = wxPayBean.getPackageX()
                                    req.nonceStr = wxPayBean.noncestr
                                    req.timeStamp = wxPayBean.timestamp
                                    req.sign = wxPayBean.getSign()
                                    //向微信客户端发起支付请求
                                    wechat.sendReq(req)
                                }).start()
                            }
                        }
                    }

                })
    }

    // This mirrors the Alipay success branch. `no` was already set in successCallback when the
    // bill came back.
    override fun handleSuccess() {
        //开放 API 请求设置的回调
        startActivity(Intent(this, JoinSuccessActivity::class.java).apply {
            putExtra("level", level)
            putExtra("no", no)
        })
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        CallbackHolder.getInstance().setCallback(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The subject is fixed and item.itemId is the branch, so only home finishes. True is
        // returned for every item.
        when (android.R.id.home) {
            item.itemId -> finish()
        }
        return true
    }

}
