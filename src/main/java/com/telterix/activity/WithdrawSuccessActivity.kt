/*
 * Shows the withdrawal success screen; tapping its finish text closes this activity, returning to
 * whatever screen lies beneath it in the back stack.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.telterix.R

class WithdrawSuccessActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_success)
        bindFinishButton()
    }

    private fun bindFinishButton() {
        findViewById<TextView>(R.id.tv_finish).setOnClickListener { finish() }
    }

}
