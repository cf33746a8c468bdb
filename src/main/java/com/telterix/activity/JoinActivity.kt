/*
 * Shows the join terms for one membership level and opens JoinPayActivity to pay for it. Two
 * requests start together in onCreate: the member-description request picks the gold, platinum or
 * diamond entry for the level and fills the views and item, while the user request sets userLevel.
 * The join button forwards level, userLevel and the parsed fee, and does nothing until the
 * description has arrived.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.MemberDescribeDTO
import com.telterix.bean.UserDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_join.*

/**
 * 会员加盟说明：level 1-黄金 2-铂金 3-钻石
 */
class JoinActivity : AppCompatActivity() {

    // A missing extra gives 0, which, like any value other than 1 or 2, selects the diamond entry.
    private val level by lazy { intent.getIntExtra("level", 0) }
    private var item: MemberDescribeDTO.MemberDescribeItemDTO? = null
    // Stays 0 until the user request succeeds, so a tap before then forwards 0; a null level from
    // the server also becomes 0.
    private var userLevel = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join)
        tool_join.title = ""
        setSupportActionBar(tool_join)
        tv_join.setOnClickListener {
            val describe = item ?: return@setOnClickListener
            // A fee text that is not a plain integer, such as "1000.00", is forwarded as 0 rather
            // than failing.
            startActivity(Intent(this, JoinPayActivity::class.java).apply {
                // requirement 为该等级的加盟费（元）
                putExtra("pay", describe.requirement.toIntOrNull() ?: 0)
                putExtra("level", level)
                putExtra("userLevel", userLevel)
            })
        }
        val token = SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String
        RetrofitUtil.getInstance().api.menber(token)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<MemberDescribeDTO>(this) {
                    override fun successCallback(result: MemberDescribeDTO) {
                        // A null entry for the chosen level returns early, leaving the views blank
                        // and item null, so the button stays inert.
                        val describe = when (level) {
                            1 -> result.gold
                            2 -> result.platinum
                            else -> result.diamond
                        } ?: return
                        item = describe
                        tv_name.text = describe.name
                        tv_requirement.text = describe.requirement
                        tv_explain.text = describe.explaination
                    }
                })
        RetrofitUtil.getInstance().api.user(token)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<UserDTO>(this) {
                    override fun successCallback(result: UserDTO) {
                        userLevel = result.level ?: 0
                    }
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }
}
