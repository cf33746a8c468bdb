/*
 * Shows the real-name and company certification states and opens the matching certification screen
 * only when that step has not been started. onResume fetches the state into certified, which both
 * click handlers read, so taps before the first reply do nothing.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.Certified
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_my_certified.*

/**
 * 我的认证：实名认证、企业认证的状态，未认证时进入认证
 */
class MyCertifiedActivity : AppCompatActivity() {
    // Null until the first reply; both handlers compare through ?. so a null state never opens a
    // screen.
    private var certified: Certified? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_certified)
        setSupportActionBar(tool_myCertified)
        ll_verified.setOnClickListener {
            // Only an explicit false opens VerifiedActivity; a null certification, like true, is
            // ignored.
            if (certified?.certification == false) startActivity(Intent(this, VerifiedActivity::class.java))
        }
        ll_enterprise.setOnClickListener {
            // Only state 0 opens the company form. States 1 and 2 show as under review and done,
            // and any other value shows as not certified but cannot be tapped through.
            if (certified?.corporateState == 0) startActivity(Intent(this, EnterpriseCertificationActivity::class.java))
        }
    }

    // Re-read on every resume, so a finished certification shows on return.
    override fun onResume() {
        super.onResume()
        RetrofitUtil.getInstance().api.certifiedState(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.TOKEN, "") as String)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<Certified>(this) {
                    override fun successCallback(result: Certified) {
                        certified = result
                        // A null certification shows as not certified.
                        tv_verifiedState.setText(if (result.certification == true) R.string.myCertified_done else R.string.myCertified_none)
                        tv_enterpriseState.setText(when (result.corporateState) {
                            1 -> R.string.myCertified_reviewing
                            2 -> R.string.myCertified_done
                            else -> R.string.myCertified_none
                        })
                    }
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }
}
