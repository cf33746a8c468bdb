/*
 * Lists the user's bank cards and reloads them in every onResume, so cards added or changed in the
 * screens opened from here appear on return. The add icon and the add row open
 * AddBanckCardActivity. Tapping a card opens BankCardManageActivity with that card and its
 * position. cardList is handed to the adapter once and is refilled in place on each load, which
 * keeps the adapter's view of it current.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.adapter.MyBankCardAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.IdentityCertificationDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_my_bank_card.*

/**
 * @Description 我的银行卡
 */
class MyBankCardActivity : AppCompatActivity(), View.OnClickListener {

    // The same list instance is held by the adapter, so it is cleared and refilled rather than
    // reassigned.
    private val cardList = arrayListOf<IdentityCertificationDTO>() // 银行卡集合
    private lateinit var mBankCardAdapter: MyBankCardAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_bank_card)
        initView()
    }

    private fun initView() {
        tool_myBankCard.title = ""
        setSupportActionBar(tool_myBankCard)
        rv_bankCard.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // itemClickHandler is declared further down, but property initializers run during
        // construction, before onCreate, so it is already set here.
        mBankCardAdapter = MyBankCardAdapter(this, cardList,itemClickHandler)
        rv_bankCard.adapter = mBankCardAdapter
        img_add.setOnClickListener(this)
        ll_add.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // onResume follows onCreate, so this call also performs the first load.
        loadCards()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_add, R.id.ll_add -> // 添加银行卡
                startActivity(Intent(this, AddBanckCardActivity::class.java))
        }
    }

    /**
     * it is the tapped position.
     */
    private val itemClickHandler: (Int) -> Unit = {
        val intent = Intent(this, BankCardManageActivity::class.java)
        intent.putExtra("dto",cardList[it])
        intent.putExtra("pos",it)
        startActivity(intent)
    }

    /**
     * 获取银行卡列表
     */
    private fun loadCards() {
        val api = RetrofitUtil.getInstance().getAPI()
        val token = SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String
        api.myBankCard(token)
            .compose(RxSchedulers.switchThread())
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribe(object : HandleResponseUtils<List<IdentityCertificationDTO>>(this) {
                override fun successCallback(result: List<IdentityCertificationDTO>) {
                    // Emptied first so that each reload replaces the cards instead of appending to
                    // them.
                    cardList.clear()
                    // An empty result shows the add row and the reminder and hides the list;
                    // otherwise the list is shown and the add prompts are hidden.
                    if (result.isEmpty()) {
                        ll_add.visibility = View.VISIBLE
                        tv_remind.visibility = View.VISIBLE
                        rv_bankCard.visibility = View.GONE
                    } else {
                        ll_add.visibility = View.GONE
                        tv_remind.visibility = View.GONE
                        rv_bankCard.visibility = View.VISIBLE
                        cardList.addAll(result)
                        mBankCardAdapter.notifyDataSetChanged()
                    }
                }
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Returns true for every menu item, so all selections are treated as handled.
        return true
    }
}
