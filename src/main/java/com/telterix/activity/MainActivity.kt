/*
 * Hosts the bottom-tab pages as seven fragments in one container, hiding the current one and
 * showing or adding the chosen one. Five bottom tabs map to pages through tabPage, and the publish
 * tab opens a sub-row whose three tabs select pages 2 to 4. select keeps the tab highlights, the
 * sub-row and current in step. remind fetches reminders for the fragments to read and fills the
 * home notice bar.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.RemindDTO
import com.telterix.fragment.BuyFragment
import com.telterix.fragment.HistoryFragment
import com.telterix.fragment.HomeFragment
import com.telterix.fragment.MineFragment
import com.telterix.fragment.MsgFragment
import com.telterix.fragment.ResFragment
import com.telterix.fragment.SendingFragment
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_main.*

/**
 * 主页：资讯 · 市场 · 发布（发布中 / 模板 / 历史） · 消息 · 我的；"pos" 为底部标签序号
 */
class MainActivity : AppCompatActivity() {
    // Null until a remind request succeeds.
    var remindDTO: RemindDTO? = null
    // 0 HomeFragment, 1 BuyFragment, 2 SendingFragment, 3 ResFragment, 4 HistoryFragment, 5 MsgFragment, 6 MineFragment
    private val pages = arrayOfNulls<Fragment>(7).apply {
        this[0] = HomeFragment()
        this[1] = BuyFragment()
        this[2] = SendingFragment()
        this[3] = ResFragment()
        this[4] = HistoryFragment()
        this[5] = MsgFragment()
        this[6] = MineFragment()
    }
    // bottom tab -> page
    private val tabPage = intArrayOf(0, 1, 2, 5, 6)
    // -1 means nothing is shown yet; getOrNull then yields null, so the first select hides
    // nothing.
    private var current = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabs().forEachIndexed { k, tv -> tv.setOnClickListener { select(tabPage[k]) } }
        postTabs().forEachIndexed { j, tv -> tv.setOnClickListener { select(2 + j) } }
        // The "pos" extra indexes tabPage and must be 0 to 4; for example, pos 3 gives page 5, the
        // message page.
        select(tabPage[intent.getIntExtra("pos", 0)])
    }

    private fun tabs() = listOf(tv_tabHome, tv_tabBuy, tv_tabPost, tv_tabMsg, tv_tabMine)

    private fun postTabs() = listOf(tv_mainSending, tv_mainRes, tv_mainHistory)

    private fun select(page: Int) {
        // Tapping home again while it is shown refreshes it instead of only reselecting it.
        if (page == 0 && current == 0) (pages[0] as HomeFragment).refresh()
        // The publish tab stays lit for any of pages 2 to 4; for page 3, both it and the second
        // sub-row tab are selected.
        tabs().forEachIndexed { k, tv -> tv.isSelected = tabPage[k] == page || (k == 2 && page in 2..4) }
        postTabs().forEachIndexed { j, tv -> tv.isSelected = page == 2 + j }
        ll_mainPost.visibility = if (page in 2..4) View.VISIBLE else View.GONE
        val transaction = supportFragmentManager.beginTransaction()
        pages.getOrNull(current)?.let { transaction.hide(it) }
        // Fragments are added once, on first show, and only hidden afterwards, so their state
        // survives tab switches.
        pages[page]?.let { if (it.isAdded) transaction.show(it) else transaction.add(R.id.frame_main, it) }
        transaction.commitNow()
        current = page
    }

    fun remind(pos: Int) {
        RetrofitUtil.getInstance().api.remind(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.token, "") as String)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<RemindDTO>(this) {
                    override fun successCallback(result: RemindDTO) {
                        // Stored for fragments to read. When pos is 0 and the home view exists,
                        // its notice bar is hidden for an empty notice or shows the text; without
                        // a view, the bar is left as it is.
                        remindDTO = result
                        // HomeFragment reads remindDTO only once, so its notice bar is filled here
                        if (pos == 0) pages[0]?.view?.let { v ->
                            if (result.platform_notice.isNullOrEmpty()) v.findViewById<View>(R.id.frame_top).visibility = View.GONE
                            else v.findViewById<TextView>(R.id.tv_topHome).text = result.platform_notice
                        }
                    }
                })
    }
}
