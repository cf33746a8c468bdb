/*
 * Lets the user enter and edit two price rows, each a pair of numeric fields with a unit, and
 * sends the values back to whoever started it. The launching intent supplies the four field values
 * ("first" to "forth") and the two unit names, and init() loads them into the fields. Text
 * watchers on all four fields then keep each row's highlight and the next button's enabled state
 * in step with what is typed. The two unit fields, firstUnit and secondUnit, are shared: init
 * fills them, unit picks from PriceUnitSelectActivity update them, and onClick writes them back
 * with the prices. The chosen values go back into the same intent under the same keys, returned
 * with result code 2.
 */
package com.telterix.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import com.telterix.R
import kotlinx.android.synthetic.main.activity_sell_price.*

/**
 * 报价
 *
 */
class SellPriceActivity : AppCompatActivity(), View.OnClickListener {

    // Reads every view through the synthetic layout properties, so it only works after onCreate
    // has called setContentView; it fills the fields, sets the starting visual state, then
    // attaches the watchers and click listeners.
    private fun init() {
        tool_sellPrice.title = ""
        setSupportActionBar(tool_sellPrice)
        val firstTemp = intent.getStringExtra("first")
        val secondTemp = intent.getStringExtra("second")
        val thirdTemp = intent.getStringExtra("third")
        val forthTemp = intent.getStringExtra("forth")
        firstUnit = intent.getStringExtra("firstUnit")
        secondUnit = intent.getStringExtra("secondUnit")
        edit_first.setText(firstTemp)
        // Each setSelection after setText puts the cursor at the end of the preloaded value
        // instead of at position 0.
        edit_first.setSelection(edit_first.length())
        edit_second.setText(secondTemp)
        edit_second.setSelection(edit_second.length())
        edit_third.setText(thirdTemp)
        edit_third.setSelection(edit_third.length())
        edit_forth.setText(forthTemp)
        edit_forth.setSelection(edit_forth.length())
        // An empty unit extra falls back to a string resource, so the labels below always have a
        // unit to show.
        if (firstUnit.isEmpty()) {
            firstUnit = getString(R.string.sellPrice_jin)
        }
        if (secondUnit.isEmpty()) {
            secondUnit = getString(R.string.sellPrice_box)
        }
        // Both labels of the first row use firstUnit and both labels of the second row use
        // secondUnit; onActivityResult reformats the same pairs when a unit changes.
        tv_firstUnit.text = getString(R.string.sellPrice_yuan, firstUnit)
        tv_secondUnit.text = getString(R.string.sellPrice_pi, firstUnit)
        tv_thirdUnit.text = getString(R.string.sellPrice_yuan, secondUnit)
        tv_forthUnit.text = getString(R.string.sellPrice_jinUnit, secondUnit)
        // A row gets the highlighted backgrounds only when both of its fields are non-empty; if
        // either field is empty, the default backgrounds are used.
        if (firstTemp.isNotEmpty()) {
            if (secondTemp.isNotEmpty()) {
                tv_title1.setBackgroundResource(R.drawable.sell_price_left_bg)
                ll_content1.setBackgroundResource(R.drawable.buy_num_input_bg)
            } else {
                tv_title1.setBackgroundResource(R.drawable.sell_price_left_default_bg)
                ll_content1.setBackgroundResource(R.drawable.sell_price_default_bg)
            }
        } else {
            tv_title1.setBackgroundResource(R.drawable.sell_price_left_default_bg)
            ll_content1.setBackgroundResource(R.drawable.sell_price_default_bg)
        }
        if (thirdTemp.isNotEmpty()) {
            if (forthTemp.isNotEmpty()) {
                tv_title2.setBackgroundResource(R.drawable.sell_price_left_bg)
                ll_content2.setBackgroundResource(R.drawable.buy_num_input_bg)
            } else {
                tv_title2.setBackgroundResource(R.drawable.sell_price_left_default_bg)
                ll_content2.setBackgroundResource(R.drawable.sell_price_default_bg)
            }
        } else {
            tv_title2.setBackgroundResource(R.drawable.sell_price_left_default_bg)
            ll_content2.setBackgroundResource(R.drawable.sell_price_default_bg)
        }

        // Next is enabled when at least one row is complete, for example first="5", second="" with
        // third="3", forth="10" enables it through the second row alone.
        if ((firstTemp.isNotEmpty() && secondTemp.isNotEmpty()) || (thirdTemp.isNotEmpty() && forthTemp.isNotEmpty())) {
            tv_next.setBackgroundResource(R.drawable.login_btn_bg)
            tv_next.isEnabled = true
        } else {
            tv_next.setBackgroundResource(R.drawable.find_password_btn_default_bg)
            tv_next.isEnabled = false
        }
        // This watcher repeats the row-one and button rules for live typing, then normalizes the
        // entry as a decimal; edit_second's watcher uses the same rules with the roles of the two
        // fields swapped.
        edit_first.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Copies the text into input so the normalization steps below can pass a corrected
                // value from one step to the next.
                var input: CharSequence = s
                if (s.isNotEmpty()) {
                    if (edit_second.text.isNotEmpty()) {
                        tv_title1.setBackgroundResource(R.drawable.sell_price_left_bg)
                        ll_content1.setBackgroundResource(R.drawable.buy_num_input_bg)
                    } else {
                        tv_title1.setBackgroundResource(R.drawable.sell_price_left_default_bg)
                        ll_content1.setBackgroundResource(R.drawable.sell_price_default_bg)
                    }
                } else {
                    tv_title1.setBackgroundResource(R.drawable.sell_price_left_default_bg)
                    ll_content1.setBackgroundResource(R.drawable.sell_price_default_bg)
                }
                if ((s.isNotEmpty() && edit_second.text.isNotEmpty()) || (edit_third.text.isNotEmpty() && edit_forth.text.isNotEmpty())) {
                    tv_next.setBackgroundResource(R.drawable.login_btn_bg)
                    tv_next.isEnabled = true
                } else {
                    tv_next.setBackgroundResource(R.drawable.find_password_btn_default_bg)
                    tv_next.isEnabled = false
                }
                // keep at most two decimal places
                if (input.toString().contains(".")) {
                    // Digits after the dot are counted as length - 1 - index of the dot; for
                    // "12.345" that is 6 - 1 - 2 = 3, which is more than 2, so the text is cut to
                    // its first 5 characters, "12.34".
                    if (input.length - 1 - input.toString().indexOf(".") > 2) {
                        input = input.toString().subSequence(0, input.toString().indexOf(".") + 3)
                        // setText fires this watcher again with the shortened text, which then
                        // passes the check and changes nothing more.
                        edit_first.setText(input)
                        edit_first.setSelection(input.length)
                    }
                }
                // substring(0) is the whole trimmed string, so this matches only a field holding
                // just "."; it becomes "0." with the cursor after the dot.
                if (input.toString().trim { it <= ' ' }.substring(0) == ".") {
                    input = "0$input"
                    edit_first.setText(input)
                    edit_first.setSelection(2)
                }

                // A leading zero followed by anything other than a dot is cut back to "0". For
                // example "05" becomes "0", while "0.5" is kept.
                if (input.toString().startsWith("0")
                        && input.toString().trim { it <= ' ' }.length > 1) {
                    if (input.toString().substring(1, 2) != ".") {//判断第二位(下标从0开始)，如果不是"."就替换
                        edit_first.setText(input.subSequence(0, 1))
                        edit_first.setSelection(1)
                        return
                    }
                }
            }
        })
        // The second field only updates row one's highlight and the next button; unlike the first
        // field, its text is not normalized as a decimal.
        edit_second.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    if (edit_first.text.isNotEmpty()) {
                        tv_title1.setBackgroundResource(R.drawable.sell_price_left_bg)
                        ll_content1.setBackgroundResource(R.drawable.buy_num_input_bg)
                    } else {
                        tv_title1.setBackgroundResource(R.drawable.sell_price_left_default_bg)
                        ll_content1.setBackgroundResource(R.drawable.sell_price_default_bg)
                    }
                } else {
                    tv_title1.setBackgroundResource(R.drawable.sell_price_left_default_bg)
                    ll_content1.setBackgroundResource(R.drawable.sell_price_default_bg)
                }
                if ((s.isNotEmpty() && edit_first.text.isNotEmpty()) || (edit_third.text.isNotEmpty() && edit_forth.text.isNotEmpty())) {
                    tv_next.setBackgroundResource(R.drawable.login_btn_bg)
                    tv_next.isEnabled = true
                } else {
                    tv_next.setBackgroundResource(R.drawable.find_password_btn_default_bg)
                    tv_next.isEnabled = false
                }
            }
        })
        // Same decimal normalization as edit_first, applied to the second row's first field; its
        // highlight rule pairs it with edit_forth.
        edit_third.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                var input: CharSequence = s
                if (s.isNotEmpty()) {
                    if (edit_forth.text.isNotEmpty()) {
                        tv_title2.setBackgroundResource(R.drawable.sell_price_left_bg)
                        ll_content2.setBackgroundResource(R.drawable.buy_num_input_bg)
                    } else {
                        tv_title2.setBackgroundResource(R.drawable.sell_price_left_default_bg)
                        ll_content2.setBackgroundResource(R.drawable.sell_price_default_bg)
                    }
                } else {
                    tv_title2.setBackgroundResource(R.drawable.sell_price_left_default_bg)
                    ll_content2.setBackgroundResource(R.drawable.sell_price_default_bg)
                }
                // The button rule is rebuilt from all four fields on every change, so the result
                // does not depend on which field was edited last.
                if ((edit_first.text.isNotEmpty() && edit_second.text.isNotEmpty()) || (s.isNotEmpty() && edit_forth.text.isNotEmpty())) {
                    tv_next.setBackgroundResource(R.drawable.login_btn_bg)
                    tv_next.isEnabled = true
                } else {
                    tv_next.setBackgroundResource(R.drawable.find_password_btn_default_bg)
                    tv_next.isEnabled = false
                }
                // keep at most two decimal places
                if (input.toString().contains(".")) {
                    if (input.length - 1 - input.toString().indexOf(".") > 2) {
                        input = input.toString().subSequence(0, input.toString().indexOf(".") + 3)
                        // As with edit_first, this setText fires the watcher again; the trimmed
                        // text then has at most two decimals and is left alone.
                        edit_third.setText(input)
                        edit_third.setSelection(input.length)
                    }
                }
                if (input.toString().trim { it <= ' ' }.substring(0) == ".") {
                    input = "0$input"
                    edit_third.setText(input)
                    edit_third.setSelection(2)
                }
                if (input.toString().startsWith("0")
                        && input.toString().trim { it <= ' ' }.length > 1) {
                    if (input.toString().substring(1, 2) != ".") {//判断第二位(下标从0开始)，如果不是"."就替换
                        edit_third.setText(input.subSequence(0, 1))
                        edit_third.setSelection(1)
                        return
                    }
                }
            }
        })
        // Mirrors edit_second's watcher for the second row: it updates only that row's highlight
        // and the next button, with no decimal normalization.
        edit_forth.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    if (edit_third.text.isNotEmpty()) {
                        tv_title2.setBackgroundResource(R.drawable.sell_price_left_bg)
                        ll_content2.setBackgroundResource(R.drawable.buy_num_input_bg)
                    } else {
                        tv_title2.setBackgroundResource(R.drawable.sell_price_left_default_bg)
                        ll_content2.setBackgroundResource(R.drawable.sell_price_default_bg)
                    }
                } else {
                    tv_title2.setBackgroundResource(R.drawable.sell_price_left_default_bg)
                    ll_content2.setBackgroundResource(R.drawable.sell_price_default_bg)
                }
                if ((edit_first.text.isNotEmpty() && edit_second.text.isNotEmpty()) || (s.isNotEmpty() && edit_third.text.isNotEmpty())) {
                    tv_next.setBackgroundResource(R.drawable.login_btn_bg)
                    tv_next.isEnabled = true
                } else {
                    tv_next.setBackgroundResource(R.drawable.find_password_btn_default_bg)
                    tv_next.isEnabled = false
                }
            }
        })
        // The two frames open the unit picker and tv_next returns the result; all three are
        // handled in onClick.
        frame_first.setOnClickListener(this)
        frame_third.setOnClickListener(this)
        tv_next.setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_price)
        // init runs after setContentView because every view it touches comes from the layout just
        // inflated.
        init()
    }

    // Current unit names for the two rows; they start empty until init reads them from the intent
    // or applies a fallback.
    private var firstUnit = ""
    private var secondUnit = ""
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.frame_first -> {
                // Both picker launches use request code 0 and differ only in the "pos" extra, 0
                // for the first row and 1 for the second; onActivityResult tells them apart by
                // result code alone.
                startActivityForResult(Intent(this, PriceUnitSelectActivity::class.java).putExtra("pos", 0), 0)
            }
            R.id.frame_third -> {
                startActivityForResult(Intent(this, PriceUnitSelectActivity::class.java).putExtra("pos", 1), 0)
            }
            R.id.tv_next -> {

                //设置完成后回传价格
                if (edit_first.text.isNotEmpty()) {
                    if (edit_second.text.isNotEmpty()) {
                        // Writes into the intent that started this activity and returns that same
                        // intent, so the caller reads back the keys it supplied at launch.
                        intent.putExtra("first", edit_first.text.toString())
                        intent.putExtra("second", edit_second.text.toString())
                        intent.putExtra("firstUnit", firstUnit)
                    } else {
                        intent.putExtra("first", "")
                        intent.putExtra("second", "")
                        intent.putExtra("firstUnit", "")
                    }
                } else {
                    intent.putExtra("first", "")
                    intent.putExtra("second", "")
                    intent.putExtra("firstUnit", "")
                }
                // The second row follows the same all-or-nothing rule under the keys "third",
                // "forth" and "secondUnit".
                if (edit_third.text.isNotEmpty()) {
                    if (edit_forth.text.isNotEmpty()) {
                        intent.putExtra("third", edit_third.text.toString())
                        intent.putExtra("forth", edit_forth.text.toString())
                        intent.putExtra("secondUnit", secondUnit)
                    } else {
                        intent.putExtra("third", "")
                        intent.putExtra("forth", "")
                        intent.putExtra("secondUnit", "")
                    }
                } else {
                    intent.putExtra("third", "")
                    intent.putExtra("forth", "")
                    intent.putExtra("secondUnit", "")
                }
                // Result code 2 is the only result this activity sets; finish right after means
                // the caller receives it.
                setResult(2, intent)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Dispatches on resultCode and ignores requestCode: 1 replaces firstUnit and relabels the
        // first row, 2 replaces secondUnit and relabels the second row, and any other code changes
        // nothing.
        when (resultCode) {
            1 -> {
                val unit = data?.getStringExtra("unit")
                // A null data intent or a missing "unit" extra leaves the current unit and labels
                // as they were.
                if (unit != null) {
                    firstUnit = unit
                    tv_firstUnit.text = getString(R.string.sellPrice_yuan, firstUnit)
                    tv_secondUnit.text = getString(R.string.sellPrice_pi, firstUnit)
                }
            }
            2 -> {
                val unit = data?.getStringExtra("unit")
                if (unit != null) {
                    secondUnit = unit
                    tv_thirdUnit.text = getString(R.string.sellPrice_yuan, secondUnit)
                    tv_forthUnit.text = getString(R.string.sellPrice_jinUnit, secondUnit)
                }
            }
        }

    }

    // The toolbar's home button closes the screen without calling setResult, so the caller gets
    // the default canceled result and none of the edits; the method returns true for every item.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }
}
