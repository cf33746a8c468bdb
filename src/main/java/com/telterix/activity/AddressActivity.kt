/*
 * Lets the user edit an address of at most 120 characters and hand it back to the caller. The
 * starting text comes from the "address" extra of the launching intent. A text watcher keeps the
 * length counter and the confirm button in step with the text. Confirming writes the edited text
 * into that same intent under "address" and finishes with result code 6.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.Toast
import com.telterix.R
import kotlinx.android.synthetic.main.activity_address.*

class AddressActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        init()
    }

    private fun init() {
        tool_address.title = ""
        setSupportActionBar(tool_address)

        val address = intent.getStringExtra("address")
        edit_content.setText(address)
        // Puts the cursor after the last character, so typing continues the prefilled address.
        edit_content.setSelection(edit_content.length())
        tv_num.text = "${edit_content.length()}/120"
        // Applies the watcher's enable rule once to the prefilled text, because the watcher is
        // added after setText and fires only on later edits.
        if (edit_content.text.length in 1..120) {
            tv_next.isEnabled = true
            tv_next.setBackgroundResource(R.drawable.login_btn_bg)
        } else {
            tv_next.isEnabled = false
            tv_next.setBackgroundResource(R.drawable.find_password_btn_default_bg)
        }

        edit_content.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Runs on each edit with the whole new text in s. For example, 121 characters give
            // "121/120" in red and a disabled button. With 0 characters the counter keeps its
            // normal colour, but the button is still disabled, so an empty address cannot be
            // confirmed.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val word = s.length
                tv_num.text = "$word/120"
                if (word <= 120) {
                    tv_num.setTextColor(ContextCompat.getColor(this@AddressActivity, R.color.color_word3))
                } else {
                    tv_num.setTextColor(ContextCompat.getColor(this@AddressActivity, R.color.color_red))
                }
                if (word in 1..120) {
                    tv_next.isEnabled = true
                    tv_next.setBackgroundResource(R.drawable.login_btn_bg)
                } else {
                    tv_next.isEnabled = false
                    tv_next.setBackgroundResource(R.drawable.find_password_btn_default_bg)
                }
            }
        })

        tv_next.setOnClickListener {
            // Reuses the launching intent as the result, so the caller reads the new text back
            // under the same "address" key with result code 6.
            if (edit_content.length() <= 120) {
                intent.putExtra("address", edit_content.text.toString())
                setResult(6, intent)
                finish()
            } else {
                Toast.makeText(this@AddressActivity, R.string.address_wordTooLong, Toast.LENGTH_SHORT).show()
            }

        }
    }

    // Only the toolbar's home button closes the screen, and every item is reported as handled.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }
}
