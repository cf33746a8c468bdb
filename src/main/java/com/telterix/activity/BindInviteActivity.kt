/*
 * Lets the user bind an inviter code and shows their invite statistics along with the paged list
 * of users they invited. onCreate starts both requests at once. inviteUser pages through the list
 * 10 at a time and appends into userList, which InviteUserAdapter displays, and the scroll
 * listener keeps paging until the server's pageCount is reached. A successful bind reloads only
 * the statistics.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.adapter.InviteUserAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.UserContributionStatisticsDTO
import com.telterix.bean.UserSeniorStatisticsDTO
import com.telterix.listeners.LoadMoreScrollListener
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.MyItemDecoration
import kotlinx.android.synthetic.main.activity_bind_invite.*

/**
 * 绑定邀请人，查看邀请统计与邀请的用户
 */
class BindInviteActivity : AppCompatActivity() {

    private val userList = arrayListOf<UserContributionStatisticsDTO>()
    private lateinit var mInviteUserAdapter: InviteUserAdapter
    private var pageIndex = 0
    private var pageCount = 0

    // The token is read once on first use and reused by every request on this screen, so a token
    // changed later is not picked up.
    private val token by lazy { SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_invite)
        tool_bindInvite.title = ""
        setSupportActionBar(tool_bindInvite)

        rv_invite.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_invite.addItemDecoration(MyItemDecoration())
        mInviteUserAdapter = InviteUserAdapter(this, userList)
        rv_invite.adapter = mInviteUserAdapter
        rv_invite.setOnScrollListener(object : LoadMoreScrollListener() {
            override fun getData() {
                // Paging stops when no page has arrived yet or the last page is in; e.g. with
                // pageCount 4 and pageIndex 4, nothing more loads.
                if (pageCount == 0 || pageCount == pageIndex) {
                    return
                }
                inviteUser()
            }
        })
        tv_bind.setOnClickListener { bindInvite() }
        inviteDetail()
        inviteUser()
    }

    private fun inviteDetail() {
        RetrofitUtil.getInstance().api.inviteDetail(token)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<UserSeniorStatisticsDTO>(this) {
                    override fun successCallback(result: UserSeniorStatisticsDTO) {
                        // Missing counts show as 0 rather than the text "null".
                        tv_seniors.text = (result.seniors ?: 0).toString()
                        tv_leaguer.text = (result.leaguer ?: 0).toString()
                        tv_total.text = (result.total ?: 0).toString()
                    }
                })
    }

    private fun inviteUser() {
        // pageIndex is pre-incremented, so the first call asks for page 1 and each later call asks
        // for the next page.
        RetrofitUtil.getInstance().api.inviteUser(token, ++pageIndex, 10)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<HttpResult<List<UserContributionStatisticsDTO>>>(this) {
                    override fun successCallback(result: HttpResult<List<UserContributionStatisticsDTO>>) {
                        // The server's page numbers overwrite the local ones, and the scroll check
                        // then compares those.
                        pageIndex = result.pageIndex
                        pageCount = result.pageCount
                        // An empty first page shows the no-data view and appends nothing; any
                        // other page is appended and the adapter is refreshed.
                        if (pageIndex == 1 && pageCount == 0) {
                            tv_noData.visibility = View.VISIBLE
                            rv_invite.visibility = View.GONE
                        } else {
                            tv_noData.visibility = View.GONE
                            rv_invite.visibility = View.VISIBLE
                            userList.addAll(result.data)
                            mInviteUserAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    private fun bindInvite() {
        // An empty code sends no request and gives no feedback.
        if (edit_code.text.isEmpty()) {
            return
        }
        RetrofitUtil.getInstance().api.bindInvite(token, edit_code.text.toString())
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(this) {
                    override fun successCallback() {
                        Toast.makeText(this@BindInviteActivity, R.string.bindInvite_success, Toast.LENGTH_SHORT).show()
                        inviteDetail()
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
