/*
 * Shows one purchase request, received as a serialized intent extra, together with the bids on it
 * fetched from the server. On each resume the activity reloads the account and the bid list, with
 * each request bound to end at ON_DESTROY. Bids go into the shared list al, which the adapter
 * reads. A click on a bid either opens its detail directly or uses the loaded account's coins to
 * show a dialog leading to the bid detail or to recharging. Result codes 1 and 2 from launched
 * screens are passed back to this activity's caller.
 */
package com.telterix.activity

import android.app.AlertDialog
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.adapter.MyPurchaseDetailAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.AccountDTO
import com.telterix.bean.PurchasingBidDTO
import com.telterix.bean.PurchasingDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.MyItemDecoration
import kotlinx.android.synthetic.main.activity_my_purchase_detail.*

class MyPurchaseDetailActivity : AppCompatActivity() {
    // Reads the "purchase" extra only on first access of purchasingDTO, which happens in init().
    // A missing extra or one of another type fails the cast there.
    private val al: ArrayList<PurchasingBidDTO> = ArrayList()
    // Bound to handleClick; the adapter passes in the index into al of the tapped bid.
    private val onItemClick: (position: Int) -> Unit = { position: Int -> handleClick(position) }
    private lateinit var myPurchaseDetailAdapter: MyPurchaseDetailAdapter
    // Stays null until the first account request succeeds, and until then handleClick ignores taps
    // on bids that need coins.
    private var accountDTO: AccountDTO? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_purchase_detail)
        init()
    }

    private fun init() {
        tool_myPurchaseDetail.title = ""
        setSupportActionBar(tool_myPurchaseDetail)
        // Overriding canScrollVertically turns off the list's own vertical scrolling.
        rv_myPurchaseDetail.layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rv_myPurchaseDetail.addItemDecoration(MyItemDecoration())
        // The adapter gets the al instance itself, so later in-place changes to al show up after
        // notifyDataSetChanged.
        myPurchaseDetailAdapter = MyPurchaseDetailAdapter(this, al, onItemClick)
        rv_myPurchaseDetail.adapter = myPurchaseDetailAdapter
        // The first access here triggers the lazy read of the extra.
        purchasingDTO.apply {
            // stick controls the top badge, and onActivityResult can set it later.
            if (stick) {
                tv_top.visibility = View.VISIBLE
            } else {
                tv_top.visibility = View.GONE
            }
            tv_title.text = title
            tv_num.text = getString(R.string.sell_num, bids)
            // An empty origin province shows the national label. Otherwise the text is province, then
            // city only when it differs, then district, with null parts as "". For example, "X",
            // "X", "Y" gives "XY".
            tv_origin.text = getString(R.string.sell_origin, if (originProvince.isNullOrEmpty()) getString(R.string.sell_national) else StringBuilder().append(originProvince).apply {
                if (originProvince != originCity)
                    append(originCity ?: "")
            }.append(originDistrict
                    ?: "").toString())

            // Specification items are flattened and joined with " , ", and a non-empty requirement
            // is appended the same way. For example, items [a, b] and [c] with requirement "r"
            // give "a , b , c , r".
            tv_require.text = getString(R.string.sell_require, if (requirement.isNullOrEmpty()) specification.map { it.items }.flatten().joinToString(" , ") else specification.map { it.items }.flatten().joinToString(" , ") + " , " + requirement)
            tv_quantity.text = getString(R.string.sell_unit, quantity)
            tv_frequency.text = frequency
        }
        loadQuoteList()
        // An empty listener still makes the view clickable, so taps on it are consumed here.
        ll_top.setOnClickListener { }
    }

    // Runs after onCreate as well as on each return to this screen, refreshing the account and the
    // bid list.
    override fun onResume() {
        super.onResume()
        loadAccount()
        loadQuoteList()
    }

    private fun loadAccount() {
        // The token is read from shared preferences under the key from getToken(), with "" as the
        // default.
        val observable = RetrofitUtil.getInstance().api.account(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String).compose(RxSchedulers.switchThread())
        // Only success is handled here. The result replaces accountDTO, which the coin check in
        // handleClick reads.
        observable.bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribe(object : HandleResponseUtils<AccountDTO>(this) {
            override fun successCallback(result: AccountDTO) {
                accountDTO = result
            }
        })
    }

    // Reached only from handleClick, after accountDTO is checked non-null and coin is at least
    // revealPurchasingBidCoin. The dialog shows that cost, and confirming opens the bid detail
    // with the bid id under "quote".
    private fun showEnoughDialog(position: Int) {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_post_coin_enough, null, false)
        view.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.myPurchaseDetail_dialog_enough_title)
        view.findViewById<TextView>(R.id.tv_dialog_content).text = getString(R.string.myPurchaseDetail_dialog_enough_content)
        view.findViewById<TextView>(R.id.tv_dialog_unit).text = getString(R.string.buyPostDetail_coin, accountDTO!!.revealPurchasingBidCoin)
        val cancel = view.findViewById<TextView>(R.id.tv_dialog_cancel)
        cancel.text = getString(R.string.myPurchaseDetail_dialog_enough_cancel)
        builder.setView(view)
        // show() returns the dialog, and the button listeners below are attached to it so they can
        // dismiss it.
        val show = builder.show()
        cancel.setOnClickListener { show.dismiss() }
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            show.dismiss()
            val intent = Intent(this, PurchaseOfferDetailActivity::class.java)
            intent.putExtra("quote", al[position].id)
            startActivity(intent)
        }
    }

    // Shown when coin is below revealPurchasingBidCoin. Confirming dismisses the dialog and opens
    // RechargeActivity.
    private fun showNotEnoughDialog() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_post_not_enough_, null, false)
        view.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.myPurchaseDetail_dialog_noEnough_title)
        view.findViewById<TextView>(R.id.tv_dialog_content).text = getString(R.string.myPurchaseDetail_dialog_noEnough_content)
        view.findViewById<TextView>(R.id.tv_dialog_content1).text = getString(R.string.myPurchaseDetail_dialog_noEnough_content1)
        view.findViewById<TextView>(R.id.tv_dialog_unit).text = getString(R.string.buyPostDetail_coin, accountDTO!!.revealPurchasingBidCoin)
        val cancel = view.findViewById<TextView>(R.id.tv_dialog_cancel)
        cancel.text = getString(R.string.myPurchaseDetail_dialog_enough_cancel)
        builder.setView(view)
        val show = builder.show()
        cancel.setOnClickListener { show.dismiss() }
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            show.dismiss()
            val intent = Intent(this, RechargeActivity::class.java)
            startActivity(intent)
        }
    }

    private val purchasingDTO: PurchasingDTO by lazy { loadPurchasingDTO() }

    // Fetches the bids for this purchase's id. An empty result hides the list and count, shows the
    // no-data view and leaves al as it was. Otherwise al is refilled in place and the count shows
    // result.size.
    private fun loadQuoteList() {
        RetrofitUtil.getInstance().api.quoteList(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String, purchasingDTO.id).compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribe(object : HandleResponseUtils<List<PurchasingBidDTO>>(this) {
            override fun successCallback(result: List<PurchasingBidDTO>) {
                if (result.isEmpty()) {
                    tv_noData.visibility = View.VISIBLE
                    rv_myPurchaseDetail.visibility = View.GONE
                    frame_num.visibility = View.GONE
                } else {
                    tv_noData.visibility = View.GONE
                    rv_myPurchaseDetail.visibility = View.VISIBLE
                    frame_num.visibility = View.VISIBLE
                    tv_quoteNum.text = getString(R.string.myPurchaseDetail_num, (result.size))
                    // Clearing and refilling, rather than reassigning, keeps the list instance the
                    // adapter holds.
                    al.clear()
                    al.addAll(result)
                    myPurchaseDetailAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    // Only the result code is checked, and requestCode and data are ignored. Code 1 is passed on
    // to the caller and marks this purchase as stuck on screen. Code 2 is passed on and closes
    // this screen.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            1 -> {
                setResult(1)
                purchasingDTO.stick = true
                tv_top.visibility = View.VISIBLE
            }
            2 -> {
                setResult(2)
                finish()
            }
            else -> {
            }
        }
    }

    // The home button closes the screen, and true is returned for every item.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }

    private fun loadPurchasingDTO(): PurchasingDTO {
        return intent.getSerializableExtra("purchase") as PurchasingDTO
    }

    // A bid whose state equals the localized myPurchaseDetail_pay string opens its detail
    // directly. Any other state needs the account. With coin 10 and revealPurchasingBidCoin 5 the
    // enough dialog shows, with coin 3 the recharge dialog shows, and with no account loaded
    // nothing happens.
    private fun handleClick(position: Int) {
        val state = getString(R.string.myPurchaseDetail_pay)
        when (state) {
            al[position].state -> {
                val intent = Intent(this, PurchaseOfferDetailActivity::class.java)
                intent.putExtra("quote", al[position].id)
                startActivity(intent)
            }
            else -> {
                if (accountDTO != null) {
                    if (accountDTO!!.coin >= accountDTO!!.revealPurchasingBidCoin) {
                        //足够的dialog
                        showEnoughDialog(position)
                    } else {
                        //不够的dialog
                        showNotEnoughDialog()
                    }
                }
            }
        }
    }
}
