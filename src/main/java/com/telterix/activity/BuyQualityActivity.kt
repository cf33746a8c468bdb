/*
 * Lets the user mark specification items for a fruit received in the intent and write a
 * requirement text of up to 1000 characters, then sends both back to the caller. The fruit's
 * specification list is shared with BuyQualityAdapter, which also receives onItemClick as its
 * callback. The "next" button's enabled state follows one rule, checked at setup, in onItemClick
 * and on every text change. Pressing "next" writes the fruit and the text back into the launching
 * intent and finishes with result code 3.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import com.telterix.R
import com.telterix.adapter.BuyQualityAdapter
import com.telterix.bean.FruitDTO
import kotlinx.android.synthetic.main.activity_buy_quality.*

class BuyQualityActivity : AppCompatActivity() {
    // Assigned in init, which runs from onCreate before anything reads it.
    private lateinit var mQualityAdapter: BuyQualityAdapter

    // First read inside init, after the activity has its intent; the cast throws if the "fruit"
    // extra is missing or is not a FruitDTO.
    private val fruit: FruitDTO by lazy {
        intent.getSerializableExtra("fruit") as FruitDTO
    }

    // "required" is compared as the string "true". With 3 required specifications and only 2
    // having a selection, answeredSpecs has size 2 and "next" is disabled.
    private val onItemClick: (() -> Unit) = {
        // "next" is enabled only when every required specification has a selected item
        val requiredSpecs = fruit.specification.filter { it.required == "true" }
        val answeredSpecs = fruit.specification.filter { it.required == "true" }.map { it ->
            it.selectItems.filter { item ->
                item.isSelect
            }
        }.filter { selected ->
            selected.isNotEmpty()
        }
        if (requiredSpecs.size == answeredSpecs.size) {
            tv_next.isEnabled = true
            tv_next.setBackgroundResource(R.drawable.login_btn_bg)
        } else {
            tv_next.isEnabled = false
            tv_next.setBackgroundResource(R.drawable.find_password_btn_default_bg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_quality)
        init()
    }

    private fun init() {
        tool_buyQuality.title = ""
        setSupportActionBar(tool_buyQuality)

        // Rows are stacked vertically, but the list itself never scrolls.
        rv_quality.layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        mQualityAdapter = BuyQualityAdapter(this, fruit.specification, onItemClick)
        rv_quality.adapter = mQualityAdapter

        // Prefills the previously entered requirement and puts the cursor at its end so typing
        // appends.
        edit_content.setText(intent.getStringExtra("require"))
        edit_content.setSelection(edit_content.length())
        // With a 12-character prefill the counter reads "12/1000".
        tv_num.text = "${edit_content.length()}/1000"
        edit_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val num = s.length
                tv_num.text = "$num/1000"
                // Over the limit, "next" is disabled whatever is selected: 1001 characters show
                // "1001/1000" with the button off. Within the limit the counter color is reset and
                // the selection rule decides.
                if (num <= 1000) {
                    tv_num.setTextColor(ContextCompat.getColor(this@BuyQualityActivity, R.color.color_word3))
                    val requiredSpecs = fruit.specification.filter { it.required == "true" }
                    val answeredSpecs = fruit.specification.filter { it.required == "true" }.map { it ->
                        it.selectItems.filter { item ->
                            item.isSelect
                        }
                    }.filter { selected ->
                        selected.isNotEmpty()
                    }
                    if (requiredSpecs.size == answeredSpecs.size) {
                        tv_next.isEnabled = true
                        tv_next.setBackgroundResource(R.drawable.login_btn_bg)
                    } else {
                        tv_next.isEnabled = false
                        tv_next.setBackgroundResource(R.drawable.find_password_btn_default_bg)
                    }
                } else {
                    tv_next.isEnabled = false
                    tv_next.setBackgroundResource(R.drawable.find_password_btn_default_bg)
                }
            }
        })

        tv_next.setOnClickListener {
            // Reuses the launching intent as result data, carrying the same fruit the adapter
            // works on plus the current text.
            intent.putExtra("fruit", fruit)
            intent.putExtra("require", edit_content.text.toString())
            setResult(3, intent)
            finish()
        }
        // Sets the starting state for an already complete selection. This block only enables the
        // button; otherwise it keeps its layout state until a click or text change runs the check
        // again.
        val requiredSpecs = fruit.specification.filter { it.required == "true" }
        val answeredSpecs = fruit.specification.filter { it.required == "true" }.map { it ->
            it.selectItems.filter { item ->
                item.isSelect
            }
        }.filter { selected ->
            selected.isNotEmpty()
        }
        if (requiredSpecs.size == answeredSpecs.size) {
            tv_next.isEnabled = true
            tv_next.setBackgroundResource(R.drawable.login_btn_bg)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Leaving by the up arrow finishes without setResult, so no selections or text go back.
        // Every menu item is reported as handled.
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }
}
