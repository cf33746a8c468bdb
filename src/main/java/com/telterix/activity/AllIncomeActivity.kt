/*
 * Shows the user's income history as a list that grows page by page, with ten entries asked for
 * per request. historyBenefit sends the saved token and the next page number. Its callback copies
 * the server's current page and page total into pageIndex and pageCount, appends the entries and
 * refreshes the adapter. The scroll listener calls historyBenefit again only after a first
 * response has set pageCount and while the last page is not yet loaded. Each request is bound to
 * the activity lifecycle until ON_DESTROY.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.adapter.AllIncomeAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.BenefitDTO
import com.telterix.listeners.LoadMoreScrollListener
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.MyItemDecoration
import kotlinx.android.synthetic.main.activity_all_income.*

class AllIncomeActivity : AppCompatActivity() {

    private val benefitList = arrayListOf<BenefitDTO>()
    private lateinit var mAllIncomeAdapter: AllIncomeAdapter
    // Number of the last page asked for or loaded. It is 0 before the first request, so the
    // pre-increment in historyBenefit asks for page 1 first.
    private var pageIndex = 0
    // Total pages reported by the server. It stays 0 until a response arrives, which also blocks
    // scroll loads before then.
    private var pageCount = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_income)
        init()
    }

    private fun init() {
        tool_allIncome.title = ""
        setSupportActionBar(tool_allIncome)

        rv_allIncome.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_allIncome.addItemDecoration(MyItemDecoration())
        mAllIncomeAdapter = AllIncomeAdapter(this, benefitList)
        rv_allIncome.adapter = mAllIncomeAdapter

        // Loads the next page until the last page has been reached
        rv_allIncome.setOnScrollListener(object : LoadMoreScrollListener() {
            override fun getData() {
                // For example, with pageCount 3, scrolling after page 3 has arrived finds
                // pageIndex equal to 3 and sends nothing.
                if (pageCount == 0 || pageCount == pageIndex) {
                    return
                }
                historyBenefit()
            }
        })
        historyBenefit()
    }

    private fun historyBenefit() {
        // ++pageIndex advances the counter before the call, which is why failCallback has to step
        // it back.
        RetrofitUtil.getInstance().api.historyBenefit(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String, ++pageIndex, 10)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<HttpResult<List<BenefitDTO>>>(this) {
                    override fun successCallback(response: HttpResult<List<BenefitDTO>>) {
                        handleResult(response)
                    }

                    // The page was not loaded: the next scroll asks for it again.
                    override fun failCallback(s: String?) {
                        super.failCallback(s)
                        pageIndex--
                    }

                    fun handleResult(result: HttpResult<List<BenefitDTO>>) {
                        pageIndex = result.pageIndex
                        pageCount = result.pageCount
                        // Page 1 with zero pages means the user has no income entries, so the
                        // empty-state text replaces the list.
                        if (pageIndex == 1 && pageCount == 0) {
                            tv_noData.visibility = View.VISIBLE
                            rv_allIncome.visibility = View.GONE
                        } else {
                            tv_noData.visibility = View.GONE
                            rv_allIncome.visibility = View.VISIBLE
                            // Appends rather than replaces, since each response carries only one
                            // page.
                            benefitList.addAll(result.data)
                            mAllIncomeAdapter.notifyDataSetChanged()
                        }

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
