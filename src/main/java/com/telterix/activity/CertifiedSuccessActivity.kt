/*
 * Shows a result screen whose title, reminder text, text color and icon are chosen by the "pos"
 * extra. The layout is set first, then init fills the views. A finish button closes the screen.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import com.telterix.R
import kotlinx.android.synthetic.main.activity_certified_success.*

class CertifiedSuccessActivity : AppCompatActivity() {
    // Read lazily on first use in init, after the layout exists; a missing extra yields 0, so the
    // first variant is the default.
    private val pos: Int by lazy {
        intent.getIntExtra("pos",0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certified_success)
        init()
    }

    private fun init() {
        // Values other than 0, 1 or 2 match no branch, so the layout's own title and reminder stay
        // and only the finish listener is attached.
        when(pos) {
            0 -> {
                tv_title.text = getString(R.string.certifiedSuccess_title1)
                tv_remind.text = getString(R.string.certifiedSuccess_remind1)
                val colorGray = ContextCompat.getColor(this,R.color.color_word1)
                tv_remind.setTextColor(colorGray)
                val drawable = resources.getDrawable(R.mipmap.default_successful)
                // setCompoundDrawables draws with the drawable's current bounds, which start
                // empty, so without this the icon would not appear; the minimum size is used as
                // its natural size.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                // The drawable goes in the top slot, so the icon sits above the reminder text.
                tv_remind.setCompoundDrawables(null, drawable, null, null)
            }
            1 -> {
                // This branch uses the waiting icon and the color_word3 text color; the other two
                // branches share the successful icon and color_word1.
                tv_title.text = getString(R.string.certifiedSuccess_title2)
                tv_remind.text = getString(R.string.certifiedSuccess_remind2)
                val colorGray = ContextCompat.getColor(this,R.color.color_word3)
                tv_remind.setTextColor(colorGray)
                val drawable = resources.getDrawable(R.mipmap.default_waiting)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tv_remind.setCompoundDrawables(null, drawable, null, null)
            }
            2 -> {
                tv_title.text = getString(R.string.certifiedSuccess_addSuccess)
                tv_remind.text = getString(R.string.certifiedSuccess_addSuccessContent)
                val colorGray = ContextCompat.getColor(this,R.color.color_word1)
                tv_remind.setTextColor(colorGray)
                val drawable = resources.getDrawable(R.mipmap.default_successful)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tv_remind.setCompoundDrawables(null, drawable, null, null)
            }
        }
        // Closing only finishes this screen; no result is returned to the caller.
        tv_finish.setOnClickListener {
            finish()
        }
    }


}
