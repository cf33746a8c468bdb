/*
 * Loads one news item by the "id" extra (0 when absent) using the stored token and shows its title
 * and content. The request is bound to ON_DESTROY, so a response that arrives after the screen is
 * destroyed is dropped instead of touching views that are gone.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.NewsDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_article_detail.*

/**
 * 资讯详情，"id" 为资讯 id
 */
class ArticleDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_detail)
        // The title is blanked so the toolbar shows no text of its own once it becomes the action
        // bar.
        tool_articleDetail.title = ""
        setSupportActionBar(tool_articleDetail)
        RetrofitUtil.getInstance().api
                .newsDetail(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.token, "") as String, intent.getIntExtra("id", 0))
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<NewsDTO>(this) {
                    override fun successCallback(result: NewsDTO) {
                        tv_title.text = result.title
                        tv_content.text = result.content
                    }
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow only closes the screen, and every menu item is reported as handled by
        // returning true.
        if (android.R.id.home == item.itemId) finish()
        return true
    }
}
