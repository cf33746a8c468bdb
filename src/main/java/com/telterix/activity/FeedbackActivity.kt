/*
 * Collects feedback text and an optional phone or QQ number, then sends them with the stored login
 * token. Empty text is rejected with a toast before any request is made. On success the activity
 * shows a toast and closes.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.Toast
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_feedback.*

/**
 * 意见反馈
 */
class FeedbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initViews()

    }
    private fun initViews(){
        tool_feedback.title=""
        setSupportActionBar(tool_feedback)
        tv_submit.setOnClickListener {
            //判断输入框是否为空

            if(edit_content.text.isEmpty()){
               Toast.makeText(this@FeedbackActivity,R.string.feedback_noContent,Toast.LENGTH_SHORT).show()
            }else{
                submitFeedback()
            }

        }
    }
    private fun submitFeedback(){
        val service=RetrofitUtil.getInstance().api
        // The token is read from shared preferences with an empty default and cast to String.
        val token=SharedPreferencesUtils.getParam(this,SharedPreferencesUtils.token,"") as String
        val content=edit_content.text.toString()
        // An empty contact field is sent as null rather than as an empty string.
        val phone:String?=if(edit_phoneQQ.text.isEmpty())null else edit_phoneQQ.text.toString()
        // Work is switched onto background threads and back, and the subscription is dropped on
        // ON_DESTROY. Only the success case is overridden here; other outcomes are left to
        // HandleStateResponseUtils.
        service.feedback(token,content,phone)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)//页面销毁自动取消订阅，防止内存泄漏
                .subscribe(object :HandleStateResponseUtils(this){
                    override fun successCallback() {
                        Toast.makeText(this@FeedbackActivity,R.string.feedback_success,Toast.LENGTH_SHORT).show()
                        finish()
                    }
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(android.R.id.home==item.itemId){
            finish()
        }
        return true
    }
}
