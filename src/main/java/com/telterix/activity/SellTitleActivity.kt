/*
 * Lets the user edit a title of up to 50 characters, prefilled from the launching intent's "title"
 * extra. On each edit, a text watcher updates a "count/50" label and the next button's background
 * and enabled state. Tapping next checks the length again. It then either returns the text under
 * "title" with result code 8 or shows a toast.
 */
package com.telterix.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.telterix.R

class SellTitleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_title)
        setupViews()
    }

    private fun setupViews() {
        findViewById<Toolbar>(R.id.tool_sellTitle).setTitle("")
        setSupportActionBar(findViewById(R.id.tool_sellTitle))
        findViewById<EditText>(R.id.edit_content).setText(intent.getStringExtra("title"))
        findViewById<EditText>(R.id.edit_content).setSelection(findViewById<EditText>(R.id.edit_content).length())
        // The watcher is attached after the prefill, so this line sets the first count; the
        // counter color and next button state change only on the first edit.
        findViewById<TextView>(R.id.tv_num).setText(findViewById<EditText>(R.id.edit_content).length().toString() + "/50")
        findViewById<EditText>(R.id.edit_content).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                var total = s.length
                findViewById<TextView>(R.id.tv_num).setText("" + total + "/50")
                // Up to 50 characters keeps the normal color, and an empty field greys out and
                // disables next. Over 50, for example 51 characters, only the counter turns red;
                // next stays as the last edit left it, usually enabled.
                if (total <= 50) {
                    findViewById<TextView>(R.id.tv_num).setTextColor(ContextCompat.getColor(this@SellTitleActivity, R.color.color_word3))
                    if (total == 0) {
                        findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.find_password_btn_default_bg)
                        findViewById<TextView>(R.id.tv_next).isEnabled = false
                    } else {
                        findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.find_password_btn_bg)
                        findViewById<TextView>(R.id.tv_next).isEnabled = true
                    }
                } else {
                    findViewById<TextView>(R.id.tv_num).setTextColor(ContextCompat.getColor(this@SellTitleActivity, R.color.color_red))
                }
            }

            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
        })
        findViewById<TextView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This check is needed because next can still be enabled past 50 characters.
                if (findViewById<EditText>(R.id.edit_content).length() <= 50) {
                    // Hand the edited title back to the caller
                    intent.putExtra("title", findViewById<EditText>(R.id.edit_content).text.toString())
                    // The launching intent is reused as the result, so the caller must check for
                    // result code 8.
                    setResult(8, intent)
                    finish()
                } else {
                    Toast.makeText(this@SellTitleActivity, R.string.sellTitle_tooLong, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item is reported as handled, but only the home item closes the screen.
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }
}
