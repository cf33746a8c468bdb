/*
 * Lets the user choose a frequency of day, week or month from three tab-like text views, enter a
 * number, and hand both back to the calling screen. The launch intent sets up the screen: its
 * "numFre" extra picks the highlighted tab and its "num" extra fills the input. The selected tab
 * index lives in pos. setupViews sets it once, changeSelect updates it on each tab tap, and
 * onClick reads it when next is pressed to map it back to a frequency string. The result goes back
 * on the same intent with result code 1.
 */
package com.telterix.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.telterix.R
import kotlinx.android.synthetic.main.activity_buy_num.*

class BuyNumActivity : AppCompatActivity(), View.OnClickListener {

    // Index of the selected tab: 0 for day, 1 for week, 2 for month. It is the only state the next
    // button uses to choose the returned frequency.
    private var pos = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_num)

        setupViews()
    }

    // Must run after setContentView, since every lookup here finds views in the inflated layout.
    private fun setupViews() {
        val buyNumToolbar = findViewById<Toolbar>(R.id.tool_buyNum)
        buyNumToolbar.title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.tool_buyNum))
        val numFre = intent.getStringExtra("numFre")
        // Compares the extra against localized resource strings, so the caller must pass exactly
        // one of them. A missing extra (null) or any other text falls to the else branch and
        // selects week. Only the chosen tab gets a background here; the other two are only
        // recoloured.
        when (numFre) {
            getString(R.string.buyNum_day) -> {
                pos = 0
                findViewById<TextView>(R.id.tv_day).setBackgroundResource(R.drawable.buy_num_top_left_select_bg)
                // The divider on the far side from a selected edge tab is shown, and week shows
                // neither, matching what changeSelect does for the same index.
                findViewById<View>(R.id.v_month).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_day).setTextColor(ContextCompat.getColor(this, R.color.color_white))
                findViewById<TextView>(R.id.tv_week).setTextColor(ContextCompat.getColor(this, R.color.color_word1))
                findViewById<TextView>(R.id.tv_month).setTextColor(ContextCompat.getColor(this, R.color.color_word1))
            }
            getString(R.string.buyNum_week) -> {
                pos = 1
                findViewById<TextView>(R.id.tv_week).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                findViewById<TextView>(R.id.tv_week).setTextColor(ContextCompat.getColor(this, R.color.color_white))
                findViewById<TextView>(R.id.tv_day).setTextColor(ContextCompat.getColor(this, R.color.color_word1))
                findViewById<TextView>(R.id.tv_month).setTextColor(ContextCompat.getColor(this, R.color.color_word1))
            }
            getString(R.string.buyNum_month) -> {
                pos = 2
                findViewById<TextView>(R.id.tv_month).setBackgroundResource(R.drawable.buy_num_top_right_select_bg)
                findViewById<TextView>(R.id.tv_month).setTextColor(ContextCompat.getColor(this, R.color.color_white))
                findViewById<View>(R.id.v_day).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_week).setTextColor(ContextCompat.getColor(this, R.color.color_word1))
                findViewById<TextView>(R.id.tv_day).setTextColor(ContextCompat.getColor(this, R.color.color_word1))
            }
            else -> {
                pos = 1
                findViewById<TextView>(R.id.tv_week).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                findViewById<TextView>(R.id.tv_week).setTextColor(ContextCompat.getColor(this, R.color.color_white))
                findViewById<TextView>(R.id.tv_day).setTextColor(ContextCompat.getColor(this, R.color.color_word1))
                findViewById<TextView>(R.id.tv_month).setTextColor(ContextCompat.getColor(this, R.color.color_word1))
            }
        }
        val num = intent.getStringExtra("num")
        findViewById<EditText>(R.id.edit_num).setText(num)
        // Places the cursor after the prefilled text so typing appends to it.
        findViewById<EditText>(R.id.edit_num).setSelection(findViewById<EditText>(R.id.edit_num).length())
        //设置Click事件
        findViewById<TextView>(R.id.tv_day).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_week).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_month).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_day -> {
                changeSelect(0)
            }
            R.id.tv_week -> {
                changeSelect(1)

            }
            R.id.tv_month -> {
                changeSelect(2)
            }
            R.id.tv_next -> {
                //判断
                if (edit_num.text.length == 0) {
                    Toast.makeText(this, R.string.buyNum_notNum, Toast.LENGTH_SHORT).show()
                } else {
                    // Maps pos back to the same strings setupViews matches, so a returned value
                    // reopens on the same tab. For example, pos 2 yields the buyNum_month string.
                    val numFre = when (pos) {
                        0 -> getString(R.string.buyNum_day)
                        1 -> getString(R.string.buyNum_week)
                        2 -> getString(R.string.buyNum_month)
                        else -> getString(R.string.buyNum_week)
                    }
                    // Writes onto the intent that started this activity, overwriting its num and
                    // numFre extras, then sends it back with result code 1 for the caller to read.
                    intent.putExtra("num", edit_num.text.toString())
                    intent.putExtra("numFre", numFre)
                    setResult(1, intent)
                    finish()
                }
            }
        }

    }

    // Restyles all three tabs and both dividers for newPos, then clears the number field. Tapping
    // the tab that is already selected returns at once, so it neither redraws nor clears the
    // input. A value outside 0 to 2 would skip the styling but still clear the field and be
    // stored; onClick passes only 0, 1 or 2.
    private fun changeSelect(newPos: Int) {
        if (newPos == pos) {
            return
        }
        when (newPos) {
            0 -> {
                findViewById<TextView>(R.id.tv_day).setTextColor(ContextCompat.getColor(this, R.color.color_white))
                findViewById<TextView>(R.id.tv_day).setBackgroundResource(R.drawable.buy_num_top_left_select_bg)

                findViewById<TextView>(R.id.tv_week).setTextColor(ContextCompat.getColor(this, R.color.color_word1))
                findViewById<TextView>(R.id.tv_week).setBackgroundColor(Color.TRANSPARENT)

                findViewById<TextView>(R.id.tv_month).setTextColor(ContextCompat.getColor(this, R.color.color_word1))
                findViewById<TextView>(R.id.tv_month).setBackgroundColor(Color.TRANSPARENT)

                findViewById<View>(R.id.v_month).visibility = View.VISIBLE
                findViewById<View>(R.id.v_day).visibility = View.GONE
            }
            1 -> {
                findViewById<TextView>(R.id.tv_day).setTextColor(ContextCompat.getColor(this, R.color.color_word1))
                findViewById<TextView>(R.id.tv_day).setBackgroundColor(Color.TRANSPARENT)

                findViewById<TextView>(R.id.tv_week).setTextColor(ContextCompat.getColor(this, R.color.color_white))
                findViewById<TextView>(R.id.tv_week).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))

                findViewById<TextView>(R.id.tv_month).setTextColor(ContextCompat.getColor(this, R.color.color_word1))
                findViewById<TextView>(R.id.tv_month).setBackgroundColor(Color.TRANSPARENT)

                findViewById<View>(R.id.v_month).visibility = View.GONE
                findViewById<View>(R.id.v_day).visibility = View.GONE
            }
            2 -> {
                findViewById<TextView>(R.id.tv_day).setTextColor(ContextCompat.getColor(this, R.color.color_word1))
                findViewById<TextView>(R.id.tv_day).setBackgroundColor(Color.TRANSPARENT)

                findViewById<TextView>(R.id.tv_week).setTextColor(ContextCompat.getColor(this, R.color.color_word1))
                findViewById<TextView>(R.id.tv_week).setBackgroundColor(Color.TRANSPARENT)

                findViewById<TextView>(R.id.tv_month).setTextColor(ContextCompat.getColor(this, R.color.color_white))
                findViewById<TextView>(R.id.tv_month).setBackgroundResource(R.drawable.buy_num_top_right_select_bg)

                findViewById<View>(R.id.v_month).visibility = View.GONE
                findViewById<View>(R.id.v_day).visibility = View.VISIBLE
            }
        }
        // Switching frequency discards the entered number, so the user must type it again before
        // pressing next.
        findViewById<EditText>(R.id.edit_num).setText("")
        //更新定位
        pos = newPos
    }

    // Finishes on the toolbar's home button without calling setResult, so the caller gets the
    // default canceled result. Every item is reported as handled because the method always returns
    // true.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }
}
