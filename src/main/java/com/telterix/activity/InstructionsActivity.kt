/*
 * Lets the user edit a note of up to 1000 characters and returns it to the caller. The starting
 * text comes from the "instructions" extra. A live counter shows length/1000 and turns red past
 * the limit. The next button returns the text under the same extra with result code 1, but only
 * while the limit holds.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.telterix.R

/**
 * 备注
 */
class InstructionsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instructions)
        initViews()
    }

    private fun initViews() {
        findViewById<Toolbar>(R.id.tool_instructions).title = ""
        setSupportActionBar(findViewById(R.id.tool_instructions))
        // The cursor is moved to the end of the prefilled text and the counter is primed here,
        // because the watcher is only added afterwards and does not fire for this setText.
        intent.getStringExtra("instructions").let {
            findViewById<EditText>(R.id.edit_content).setText(it)
            findViewById<EditText>(R.id.edit_content).setSelection(findViewById<EditText>(R.id.edit_content).length())
            findViewById<TextView>(R.id.tv_num).text = ("${findViewById<EditText>(R.id.edit_content).length()}/1000")
        }
        findViewById<EditText>(R.id.edit_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val num = s.length
                findViewById<TextView>(R.id.tv_num).text = ("$num/1000")
                // Exactly 1000 still counts as valid, matching the check on the next button; for
                // example, 1001 characters shows 1001/1000 in red.
                if (num <= 1000) {
                    findViewById<TextView>(R.id.tv_num).setTextColor(ContextCompat.getColor(this@InstructionsActivity, R.color.color_word3))
                } else {
                    findViewById<TextView>(R.id.tv_num).setTextColor(ContextCompat.getColor(this@InstructionsActivity, R.color.color_red))

                }
            }

        })
        // 下一步
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            if (findViewById<EditText>(R.id.edit_content).length() <= 1000) {
                // The launching intent is reused as the result, so any other extras it carried go
                // back to the caller along with the edited text.
                intent.putExtra("instructions", findViewById<EditText>(R.id.edit_content).text.toString())
                setResult(1, intent)
                finish()
            } else {

                Toast.makeText(this@InstructionsActivity, R.string.instructions_tooLong, Toast.LENGTH_SHORT).show()
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // The toolbar's up arrow closes the screen without setting a result, and true is
            // returned for every item.
            android.R.id.home -> finish()
        }
        return true
    }

}
