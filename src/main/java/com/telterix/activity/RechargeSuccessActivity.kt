/*
 * Shows a recharge-success screen that puts the amount from the launching intent into a string
 * resource and closes when either view is tapped.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.telterix.R
import kotlinx.android.synthetic.main.activity_recharge_success.*

class RechargeSuccessActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_success)
        init()
    }

    private fun init() {
        // A missing "value" extra falls back to 0, so the message then shows zero instead of
        // failing.
        tv_value.text = getString(R.string.rechargeSuccess_unit, intent.getIntExtra("value",0))
        tv_finish.setOnClickListener {
            finish()
        }
        tv_confirm.setOnClickListener {
            finish()
        }
    }
}
