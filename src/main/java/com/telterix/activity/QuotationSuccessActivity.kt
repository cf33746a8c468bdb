/*
 * Shows a quotation-success screen whose two views, tv_finish and tv_confirm, both just close the
 * activity with finish().
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.telterix.R
import kotlinx.android.synthetic.main.activity_quotation_success.*

class QuotationSuccessActivity  : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quotation_success)
        // init() must follow setContentView, since the synthetic view references resolve only
        // after the layout is inflated.
        init()
    }

    private fun init() {
        tv_finish.setOnClickListener {
            finish()
        }
        tv_confirm.setOnClickListener {
            finish()
        }
    }
}
