/*
 * Shows the points a new post earned from the "bonus" extra, or 0 when it is absent, and closes
 * when the finish button is tapped.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.telterix.R
import kotlinx.android.synthetic.main.activity_buy_post_success.*

/**
 * 发布成功: "pos" 0 purchase, 1 supply; "bonus" the points the post earned.
 */
class BuyPostSuccessActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_post_success)
        tv_bonus.text = getString(R.string.buyPostSuccess_bonus, intent.getIntExtra("bonus", 0))
        tv_finish.setOnClickListener { finish() }
    }
}
