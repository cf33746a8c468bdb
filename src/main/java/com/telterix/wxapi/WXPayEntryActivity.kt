/*
 * Both onCreate and onNewIntent hand the incoming intent to the SDK's handleIntent, which calls
 * back onReq or onResp on this instance. The activity exists only to receive that answer and
 * closes itself after every response.
 */
package com.telterix.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.telterix.utils.CallbackHolder
import com.telterix.utils.Constants

/**
 * 微信支付结果回调：支付成功时通知正在等待的支付页面
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID).handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent for anything that reads it later.
        setIntent(intent)
        WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Only a pay response with errCode 0 notifies the waiting page; cancelled or failed
        // payments and other response types just close the screen.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == 0) {
            CallbackHolder.getInstance().notifySuccess()
        }
        finish()
    }
}
