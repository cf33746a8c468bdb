/*
 * Hosts the RongCloud conversation list fragment, pointed at this app's package. Both the up
 * button and the back key go through leave, which first opens the main screen when "pos" is 1 and
 * then closes this one.
 */
package com.telterix.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.MenuItem
import com.telterix.R
import io.rong.imkit.fragment.ConversationListFragment
import kotlinx.android.synthetic.main.activity_chat_list.*

/**
 * 会话列表（点击推送通知进入）；"pos" 为 1 时离开后回到主页
 */
class ChatListActivity : AppCompatActivity() {
    private val pos by lazy { intent.getIntExtra("pos", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_list)
        tool_chatList.title = ""
        setSupportActionBar(tool_chatList)
        supportFragmentManager.beginTransaction().add(R.id.frame_chatList, ConversationListFragment().apply {
            uri = Uri.parse("rong://" + applicationInfo.packageName + "/conversationlist")
        }).commit()
    }

    private fun leave() {
        if (pos == 1) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) leave()
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leave()
            // The back key is consumed here, so the default back handling does not also run after
            // leave.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
