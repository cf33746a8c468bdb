/*
 * Shows the user's wallet: coin, balance and total-income figures above a paged list of account
 * bills, with buttons leading to the income, recharge and withdraw screens. Before the layout is
 * set, the status bar is made transparent, translucent or coloured depending on API level. init
 * gives the three figures a typeface from assets, wires the bill list and loads its first page,
 * and loads further pages when the outer ScrollBottomScrollView reports reaching its bottom, gated
 * by pageIndex and pageCount. Account figures are fetched again on every onResume, and the last
 * AccountDTO received decides whether withdrawing is allowed. All requests are bound to
 * ON_DESTROY.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.adapter.MyWalletAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.AccountBillDTO
import com.telterix.bean.AccountDTO
import com.telterix.utils.ActivityUtils
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.MyItemDecoration
import com.telterix.views.ScrollBottomScrollView

class MyWalletActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var myWalletAdapter: MyWalletAdapter
    /**
     * Null until the first account response arrives; until then, tapping withdraw does nothing.
     */
    private var accountDTO: AccountDTO? = null
    /**
     * Last bill page requested or confirmed; 0 means none, so the first loadOrders asks for page
     * 1.
     */
    private var pageIndex = 0
    /**
     * Total bill pages from the server; 0 until a response, which blocks loading more on scroll.
     */
    private var pageCount = 0
    /**
     * Shared with MyWalletAdapter and only appended to, one page at a time.
     */
    private val walletBills = arrayListOf<AccountBillDTO>()

    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // Content is laid out under the status bar, which the next line makes transparent.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE//防止系统栏隐藏时内容区域竖动
            window.statusBarColor = Color.TRANSPARENT
        }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            val windowParams = window.attributes
            // The translucent-status flag is OR'd into the existing flags so that flags already
            // set are kept.
            windowParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or windowParams.flags
        }else{
            // Below KitKat the status bar is left opaque and given colorPrimary through
            // ActivityUtils.
            ActivityUtils.setStatusBarColor(this,R.color.colorPrimary)
        }
        setContentView(R.layout.activity_my_wallet)
        this.init()
    }

    private fun init(){
        // One typeface instance is shared by the three figure TextViews.
        val numberTypeface = Typeface.createFromAsset(this.assets,"Helvetica-Condensed-Black-Se.ttf")
        findViewById<TextView>(R.id.tv_remain).typeface = numberTypeface
        findViewById<TextView>(R.id.tv_allIncome).typeface = numberTypeface
        findViewById<TextView>(R.id.tv_balance).typeface = numberTypeface
        // Because the inner list never scrolls itself, the scroll view's bottom callback is the
        // only trigger for loading more bills.
        findViewById<RecyclerView>(R.id.rv_myWallet).layoutManager = object :LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false){
            override fun canScrollVertically() = false
        }//由外层ScrollView负责滚动
        findViewById<RecyclerView>(R.id.rv_myWallet).addItemDecoration(MyItemDecoration())
        myWalletAdapter = MyWalletAdapter(this,walletBills)
        findViewById<RecyclerView>(R.id.rv_myWallet).adapter = myWalletAdapter
        findViewById<ScrollBottomScrollView>(R.id.scroll_myWallet).registerOnScrollViewScrollToBottom(object: ScrollBottomScrollView.OnScrollBottomListener{
            override fun srollToBottom() {
                // Stops when no page count is known yet or the last page is already in; e.g.
                // pageIndex 2 of pageCount 4 loads page 3.
                if(pageCount==0||pageIndex==pageCount){

                }else{
                    loadOrders()
                }
            }
        })
        // Bills load once per activity creation, whereas account figures reload on every onResume.
        this.loadOrders()
        findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_allIncome).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_withdraw).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_recharge).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.img_back -> {
                finish()
            }
            R.id.ll_allIncome -> {
                startActivity(Intent(this@MyWalletActivity,AllIncomeActivity::class.java))
            }
            R.id.tv_recharge -> {
                startActivity(Intent(this@MyWalletActivity,RechargeActivity::class.java))
            }
            R.id.tv_withdraw -> {
                // Withdrawal opens only once the account is known and its balance is at least 100;
                // the balance travels under the extra key "balance", and a lower balance shows a
                // toast instead.
                if(accountDTO!=null){
                    if(accountDTO!!.balance>=100){
                        val intent = Intent(this,WithdrawActivity::class.java)
                        intent.putExtra("balance",accountDTO!!.balance)
                        startActivity(intent)
                    }else{
                        Toast.makeText(this,R.string.myWallet_withdrawNotEnough,Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the figures are fetched again after coming
        // back from another screen.
        this.loadAccount()
    }

    //获取账户流水
    private fun loadOrders(){
        // Moves to the next page before the call; with 10 rows per page, the first call asks for
        // page 1.
        pageIndex++
        RetrofitUtil.getInstance().api
                .orderList(SharedPreferencesUtils.getParam(this,SharedPreferencesUtils.getToken(),"") as String,pageIndex,10)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<HttpResult<List<AccountBillDTO>>>(this){
                    override fun successCallback(value: HttpResult<List<AccountBillDTO>>) {
                        showBills(value)
                    }

                    // The page was not loaded: the next scroll asks for it again.
                    override fun failCallback(s: String?) {
                        super.failCallback(s)
                        pageIndex--
                    }

                    private fun showBills(result:HttpResult<List<AccountBillDTO>>){
                        pageIndex = result.pageIndex
                        pageCount = result.pageCount
                        // With no bills at all, the whole ll_biContent block is hidden, not just
                        // the list.
                        if(pageIndex==1&&pageCount==0){
                            findViewById<TextView>(R.id.tv_noData).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_biContent).visibility = View.GONE
                        }else{
                            findViewById<TextView>(R.id.tv_noData).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_biContent).visibility = View.VISIBLE
                            walletBills.addAll(result.data)
                            myWalletAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    //获取账户信息
    private fun loadAccount(){
        RetrofitUtil.getInstance().api
                .account(SharedPreferencesUtils.getParam(this,SharedPreferencesUtils.getToken(),""
                ) as String).compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object:HandleResponseUtils<AccountDTO>(this){
                    override fun successCallback(value: AccountDTO) {
                        showAccount(value as AccountDTO)
                    }
                    private fun showAccount(result:AccountDTO){
                        // Stored before the views are filled, so withdraw checks the most recently
                        // fetched balance.
                        accountDTO = result
                        // A null coin shows "0"; otherwise toInt drops any fractional part before
                        // display.
                        findViewById<TextView>(R.id.tv_remain).text = if(result.coin!=null) result.coin.toInt().toString() else "0"
                        findViewById<TextView>(R.id.tv_balance).text = result.balance.toString()
                        // A null total shows "0"; otherwise it goes through Float.toString, so a
                        // whole amount such as 50 appears as "50.0".
                        findViewById<TextView>(R.id.tv_allIncome).text = if(result.total!=null) result.total.toFloat().toString() else "0"
                    }
                })
    }

}
