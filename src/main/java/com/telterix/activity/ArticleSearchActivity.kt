/*
 * Searches news by keyword and shows the results in a paged list. On start it fetches the search
 * hint and the hot words. Tapping a hot word or the search button calls search, which resets the
 * paging state and hides the hot words. loadPage then fetches pages of 10 and appends them to the
 * list that HomeAdapter shows. The scroll listener asks for the next page only while the
 * server-reported pageCount is known and has not been reached.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.adapter.HomeAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.NewsDTO
import com.telterix.bean.RemindDTO
import com.telterix.listeners.LoadMoreScrollListener
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.MyItemDecoration
import kotlinx.android.synthetic.main.activity_article_search.*

/**
 * 资讯搜索：热词或输入关键字，分页显示结果
 */
class ArticleSearchActivity : AppCompatActivity() {
    // Last page number the server reported; loadPage pre-increments it to request the next one.
    private var pageIndex = 0
    // Total pages the server reported; 0 means no response yet or no results, and either way it
    // blocks further loads.
    private var pageCount = 0
    private var keyword = ""
    private val list = arrayListOf<NewsDTO>()
    private lateinit var mHomeAdapter: HomeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_search)
        tool_articleSearch.title = ""
        setSupportActionBar(tool_articleSearch)
        rv_articleSearch.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_articleSearch.addItemDecoration(MyItemDecoration())
        mHomeAdapter = HomeAdapter(this, list) {
            // The adapter reports the tapped position, which indexes the same list the results are
            // appended to; an item without an id throws here.
            startActivity(Intent(this, ArticleDetailActivity::class.java).putExtra("id", list[it].id!!))
        }
        rv_articleSearch.adapter = mHomeAdapter
        rv_articleSearch.addOnScrollListener(object : LoadMoreScrollListener() {
            override fun getData() {
                // Example: after page 2 of 3 loads, 3 != 2, so page 3 is requested; once pageIndex
                // is 3, nothing more is loaded.
                if (pageCount != 0 && pageCount != pageIndex) loadPage()
            }
        })
        tv_search.setOnClickListener { search(edit_search.text.toString()) }
        remind()
    }

    private fun token() = SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.token, "") as String

    private fun remind() {
        RetrofitUtil.getInstance().api.remind(token())
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<RemindDTO>(this) {
                    override fun successCallback(result: RemindDTO) {
                        // The default hint stays when the server gives no placeholder.
                        if (!result.news_search_placeholder.isNullOrEmpty()) edit_search.hint = result.news_search_placeholder
                        result.news_hotting_word?.forEach { word ->
                            ll_hot.addView(TextView(this@ArticleSearchActivity).apply {
                                text = word
                                setPadding(30, 20, 30, 20)
                                // A hot word also fills the search box, so the box shows what was
                                // searched.
                                setOnClickListener {
                                    edit_search.setText(word)
                                    search(word)
                                }
                            })
                        }
                    }
                })
    }

    private fun search(text: String) {
        keyword = text
        // The list is emptied now, but the adapter is only notified when the first page arrives.
        list.clear()
        pageIndex = 0
        pageCount = 0
        ll_hot.visibility = View.GONE
        loadPage()
    }

    private fun loadPage() {
        // Each call asks for the page after pageIndex, 10 items per page, using the keyword saved
        // by search.
        RetrofitUtil.getInstance().api.newSearch(token(), keyword, ++pageIndex, 10)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<HttpResult<List<NewsDTO>>>(this) {
                    override fun successCallback(result: HttpResult<List<NewsDTO>>) {
                        // The server's numbers replace the local ones, so paging follows what the
                        // server reports.
                        pageIndex = result.pageIndex
                        pageCount = result.pageCount
                        // Only an empty first page counts as no results; later pages never switch
                        // to the empty view.
                        if (pageIndex == 1 && pageCount == 0) {
                            tv_noData.visibility = View.VISIBLE
                            rv_articleSearch.visibility = View.GONE
                        } else {
                            tv_noData.visibility = View.GONE
                            rv_articleSearch.visibility = View.VISIBLE
                        }
                        list.addAll(result.data)
                        // The list is marked finished when the last page is in, e.g. pageCount 3
                        // and pageIndex 3; a result with pageCount 0 leaves it false.
                        mHomeAdapter.isLoadEnd = pageCount != 0 && pageCount == pageIndex
                        mHomeAdapter.notifyDataSetChanged()
                    }
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) finish()
        return true
    }
}
