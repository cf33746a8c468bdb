/*
 * Shows a confirmation after payment, with the message chosen by the purchased VIP level. It lets
 * the user close the screen or open JoinGiftActivity with the bill number.
 */
package com.telterix.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.telterix.R
import kotlinx.android.synthetic.main.activity_join_success.*

/**
 * 支付成功显示页面
 */
class JoinSuccessActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_success)
        initViews()
    }

    private fun initViews() {
        val level = intent.getIntExtra("level", 0)
        val no = intent.getStringExtra("no")
        // Any other level, including the default 0, leaves tv_remind with its layout text.
        when (level) {
            1 -> tv_remind.text = getString(R.string.joinSuccess_gold)
            2 -> tv_remind.text = getString(R.string.joinSuccess_platinum)
            3 -> tv_remind.text = getString(R.string.joinSuccess_diamond)
        }
        //完成
        tv_finish.setOnClickListener { finish() }
        //查看赠品
        tv_gift.setOnClickListener {
            startActivity(Intent(this, JoinGiftActivity::class.java).apply {
                putExtra("no", no)
            })
            // Finishing here means Back from the gift page skips this screen.
            finish()
        }
    }

}
