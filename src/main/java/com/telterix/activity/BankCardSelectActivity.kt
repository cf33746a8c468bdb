/*
 * Lists the user's bank cards and returns the one that is tapped to the caller. The list is
 * fetched again in every onResume, so a card added on the add-card screen shows up on return. The
 * callback replaces the whole list and refreshes the adapter. Tapping an item puts that card into
 * the launching intent under "dto" and finishes with result code 1.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.adapter.MyBankCardAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.IdentityCertificationDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.MyItemDecoration
import kotlinx.android.synthetic.main.activity_bank_card_select.*

class BankCardSelectActivity : AppCompatActivity() {
    private lateinit var mBankCardSelectAdapter: MyBankCardAdapter
    private val cardList = arrayListOf<IdentityCertificationDTO>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_card_select)
        init()
    }

    private fun init() {
        tool_bankCardSelect.title = ""
        setSupportActionBar(tool_bankCardSelect)

        rv_bankCardSelect.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_bankCardSelect.addItemDecoration(MyItemDecoration())
        // The lambda gets the tapped position, which is used as an index into cardList.
        mBankCardSelectAdapter = MyBankCardAdapter(this, cardList) {
            // This putExtra overload needs the DTO to be Parcelable or Serializable, and the
            // caller reads it back under "dto".
            intent.putExtra("dto", cardList[it])
            setResult(1, intent)
            finish()
        }
        rv_bankCardSelect.adapter = mBankCardSelectAdapter
        img_add.setOnClickListener {
            startActivity(Intent(this, AddBanckCardActivity::class.java))
        }
    }

    // Runs on first show and after every return from another screen, including the add-card screen
    // opened by img_add.
    override fun onResume() {
        super.onResume()
        myBankCard()
    }

    private fun myBankCard() {
        // The token is read from shared preferences under the key from getToken(), with an empty
        // string as the fallback.
        RetrofitUtil.getInstance().api.myBankCard(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<List<IdentityCertificationDTO>>(this) {
                    override fun successCallback(response: List<IdentityCertificationDTO>) {
                        handleCardList(response)
                    }

                    fun handleCardList(result: List<IdentityCertificationDTO>) {
                        // Clearing first keeps repeated onResume loads from listing a card twice.
                        cardList.clear()
                        cardList.addAll(result)
                        mBankCardSelectAdapter.notifyDataSetChanged()
                    }
                })
    }

    // As on the other screens, only the home button closes the activity, and every item is
    // reported as handled.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }

}
