package com.telterix.activity

import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.telterix.R
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.activity_chat.*
import java.util.Locale

class ChatActivity : AppCompatActivity() {
    /**
     * These fields stay null until getIntentDate fills them from the intent's data URI.
     */
    private var mTargetId:String? =null
    private var pos:Int = 0
    private var mConversationType: Conversation.ConversationType? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        init()
    }

    private fun init() {
        // Blanked so the action bar shows no default title; the visible title goes into tv_title
        // instead.
        tool_chat.title = ""
        setSupportActionBar(tool_chat)
        pos = intent.getIntExtra("pos",0)
        getIntentDate()
    }
    private fun getIntentDate() {
        mTargetId = intent.data!!.getQueryParameter("targetId")
        // The last path segment must name a ConversationType once upper-cased (in the root locale,
        // whatever the device's), or valueOf throws; a missing data URI or targetId fails on the !!
        // checks.
        mConversationType = Conversation.ConversationType.valueOf(intent.data!!.lastPathSegment!!.toUpperCase(Locale.ROOT))
        // After a recreation the restored fragment is already in the container.
        if (supportFragmentManager.findFragmentById(R.id.frame_conversation) == null)
            enterFragment(mConversationType!!, mTargetId!!)
        // The title comes from the same URI; if the parameter is absent the text view gets null
        // and shows nothing.
        tv_title.text = intent.data!!.getQueryParameter("title")
    }
    private fun enterFragment(conversationType: Conversation.ConversationType, targetId: String) {
        val fragment = ConversationFragment()
        val uri = Uri.parse("rong://" + applicationInfo.packageName).buildUpon()
                .appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).build()
        fragment.setUri(uri)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.frame_conversation, fragment)
        // commit is asynchronous, so the fragment is attached on a later pass of the main thread.
        transaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> finish()
        }
        // True is returned for every item, so all menu selections count as handled here.
        return true
    }
}
