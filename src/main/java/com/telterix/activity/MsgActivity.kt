/*
 * Shows the user's notifications as a paged list, ten per request, using the token saved in shared
 * preferences. pageIndex and pageCount are shared by the scroll listener and the request
 * callbacks. loadMsgList raises pageIndex before each request, a successful response overwrites
 * both counters with the server's values, and a failed one rolls pageIndex back. The scroll
 * listener asks for another page only once pageCount is known and not yet reached. Leaving through
 * the home button or the back key first opens MainActivity when the launching intent carried pos
 * 1.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.adapter.MsgAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.UserNotificationDTO
import com.telterix.listeners.LoadMoreScrollListener
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.MyItemDecoration
import kotlinx.android.synthetic.main.activity_msg.*

/**
 * @Description 资讯消息
 */
class MsgActivity : AppCompatActivity() {

    // Last page number requested; it is 0 before the first request.
    private var pageIndex = 0
    // Stays 0 until the first successful response, so the scroll listener loads nothing while the
    // total is unknown.
    private var pageCount = 0
    private lateinit var mMsgAdapter: MsgAdapter
    private val msgList = arrayListOf<UserNotificationDTO>()
    // Read lazily from the intent, defaulting to 0; only the value 1 changes where the screen
    // returns to.
    private val pos by lazy { intent.getIntExtra("pos", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg)
        initView()
    }

    private fun initView() {
        tool_msg.title = ""
        setSupportActionBar(tool_msg)
        rv_msg.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_msg.addItemDecoration(MyItemDecoration())
        mMsgAdapter = MsgAdapter(this, msgList)
        rv_msg.adapter = mMsgAdapter
        rv_msg.setOnScrollListener(object : LoadMoreScrollListener() {
            override fun getData() {
                // Example: with page 2 of 3 loaded, pageIndex 2 differs from pageCount 3, so page
                // 3 is fetched; after that the two are equal and scrolling stops loading.
                if (pageCount != 0 && pageCount != pageIndex) {
                    loadMsgList()
                }
            }
        })
        loadMsgList()
        // Stores false under the key from getShowInfoPoint right after the first request is
        // started.
        SharedPreferencesUtils.setParam(this,SharedPreferencesUtils.getShowInfoPoint(),false)
    }

    private fun loadMsgList() {
        val api = RetrofitUtil.getInstance().getAPI()
        val token = SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String
        // Raised before the call so the request asks for the next page; the first call goes from 0
        // to 1.
        pageIndex++
        api.msgList(token, pageIndex, 10)
            .compose(RxSchedulers.switchThread())
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribe(object : HandleResponseUtils<HttpResult<List<UserNotificationDTO>>>(this) {
                override fun successCallback(result: HttpResult<List<UserNotificationDTO>>) {
                    // The server's page numbers replace the local ones, so later scroll checks use
                    // what the server reported.
                    pageIndex = result.pageIndex
                    pageCount = result.pageCount
                    // The empty view is shown only when the first page reports zero pages; any
                    // other response is appended to the list.
                    if (pageIndex == 1 && pageCount == 0) {
                        tv_noData.visibility = View.VISIBLE
                        rv_msg.visibility = View.GONE
                    } else {
                        tv_noData.visibility = View.GONE
                        rv_msg.visibility = View.VISIBLE
                        // New items are added after the earlier pages, and the whole list is then
                        // redrawn.
                        msgList.addAll(result.data)
                        mMsgAdapter.notifyDataSetChanged()
                    }
                }

                // The page was not loaded: the next scroll asks for it again.
                override fun failCallback(s: String?) {
                    super.failCallback(s)
                    pageIndex--
                }
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            if (pos == 1) {
                startActivity(Intent(this, MainActivity::class.java))
            }
            finish()
        }
        // Returns true for every menu item, so all selections count as handled.
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pos == 1) {
                startActivity(Intent(this, MainActivity::class.java))
            }
            finish()
            // Consumes the back key so the default handling does not run after finish.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
