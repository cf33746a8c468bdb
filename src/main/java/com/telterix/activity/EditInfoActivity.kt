/*
 * Edits the nickname and portrait and saves both in one request. Picking a picture uploads it at
 * once; the returned address is kept in portrait for the save, and the local file is shown as the
 * preview. An empty nickname and an unpicked portrait are both sent as null.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.Toast
import com.bumptech.glide.Glide
import com.telterix.R
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.utils.PictureUpload
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_edit_info.*

/**
 * 编辑资料：昵称、头像；留空的项不发送，服务器保留原值
 */
class EditInfoActivity : AppCompatActivity() {
    private var portrait: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_info)
        setSupportActionBar(tool_editInfo)
        img_portrait.setOnClickListener {
            PictureUpload.pickAndUpload(this) { url, path ->
                portrait = url
                // The preview loads from the local path, so it appears without fetching the
                // uploaded copy.
                Glide.with(this).load(path).into(img_portrait)
            }
        }
        tv_save.setOnClickListener { save() }
    }

    private fun save() {
        RetrofitUtil.getInstance().api.editInfo(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.TOKEN, "") as String,
                edit_nickname.text.toString().ifEmpty { null }, portrait)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(this) {
                    override fun successCallback() {
                        Toast.makeText(this@EditInfoActivity, R.string.editInfo_success, Toast.LENGTH_SHORT).show()
                        // finish is called only from the success callback, so the screen closes
                        // only after the server confirms the save.
                        finish()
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
