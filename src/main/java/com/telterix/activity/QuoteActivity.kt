/*
 * Builds a quote from the typed bid and quantity, a note held in instructions and the uploaded
 * picture URLs in pictures, then posts it for the purchase id. The note round-trips through
 * InstructionsActivity via onActivityResult, and each finished upload adds one URL. postQuote
 * reads both when the user confirms.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.google.gson.GsonBuilder
import com.telterix.R
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.utils.PictureUpload
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_quote.*

/**
 * 报价: a quote on the purchase post "id" (bid, quantity, a note written in InstructionsActivity,
 * pictures uploaded one at a time); a posted quote opens QuotationSuccessActivity.
 */
class QuoteActivity : AppCompatActivity() {

    // A missing extra gives 0, which is still sent as the post id.
    private val id: Int by lazy { intent.getIntExtra("id", 0) }

    private var instructions = ""

    // Grows by one per finished upload and is never cleared, so the shown count only rises.
    private val pictures = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quote)
        tool_quote.title = ""
        setSupportActionBar(tool_quote)
        tv_instructions.setOnClickListener {
            // The current note is passed in so the editor opens with it.
            startActivityForResult(Intent(this, InstructionsActivity::class.java).putExtra("instructions", instructions), 0)
        }
        tv_pic.setOnClickListener {
            PictureUpload.pickAndUpload(this) { url, _ ->
                pictures.add(url)
                tv_pic.text = getString(R.string.quote_picNum, pictures.size)
            }
        }
        tv_confirm.setOnClickListener { postQuote() }
    }

    private fun postQuote() {
        // An empty note and an empty picture list go out as null; two pictures "a" and "b" are
        // sent as the JSON text ["a","b"]. Bid and quantity are sent as typed, unchecked.
        RetrofitUtil.getInstance().api
                .postQuote(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String, id,
                        edit_bid.text.toString(), edit_quantity.text.toString(), instructions.ifEmpty { null },
                        if (pictures.isEmpty()) null else GsonBuilder().create().toJson(pictures))
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(this) {
                    override fun successCallback() {
                        startActivity(Intent(this@QuoteActivity, QuotationSuccessActivity::class.java))
                        finish()
                    }
                })
    }

    // InstructionsActivity hands the note back under result code 1.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code leaves the note unchanged; a missing extra clears the note and
        // restores the hint.
        if (resultCode == 1) {
            instructions = data?.getStringExtra("instructions") ?: ""
            tv_instructions.text = instructions.ifEmpty { getString(R.string.quote_instructionsHint) }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) finish()
        return true
    }
}
