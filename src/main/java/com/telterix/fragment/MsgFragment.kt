/*
 * Shows the message tab. It embeds a RongCloud conversation list as a child fragment, and a notice
 * row that opens MsgActivity. initView builds the list and adds it to R.id.list_me. onResume uses
 * a saved preference flag to set whether the v_notice view is visible.
 */
package com.telterix.fragment

import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.RelativeLayout
import com.telterix.R
import com.telterix.activity.MsgActivity
import com.telterix.utils.SharedPreferencesUtils
import io.rong.imkit.fragment.ConversationListFragment
import io.rong.imlib.model.Conversation

class MsgFragment : LazyLoadFragment() {


    private lateinit var mChatFragment: ConversationListFragment
    private lateinit var mfManager: FragmentManager



    private fun initConversationListFragment(): ConversationListFragment {
        val fragment = ConversationListFragment()
        fragment.uri = Uri.parse("rong://" + activity!!.applicationInfo.packageName).buildUpon()
            .appendPath("conversationlist")
            .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
            .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")    //设置群组会话聚合显示
            .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话非聚合显示
            .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")//设置系统会话聚合显示
            .build()
        return fragment

    }

    override fun getLayout() = R.layout.fragment_msg

    override fun initView(view: View?) {
        mChatFragment = initConversationListFragment()
        mfManager = childFragmentManager
        // The child fragment manager ties the list's lifecycle to this fragment. commit schedules
        // the add rather than running it immediately.
        mfManager.beginTransaction().add(R.id.list_me, mChatFragment)
            .commit()
        view!!.findViewById<RelativeLayout>(R.id.rl_notice).setOnClickListener {
            startActivity(Intent(activity, MsgActivity::class.java))
        }
    }


    override fun onResume() {
        super.onResume()

        // The flag is read on every resume, so it is rechecked when the user returns from
        // MsgActivity. It defaults to false, which hides v_notice until something stores true.
        if (SharedPreferencesUtils.getParam(activity!!, SharedPreferencesUtils.getShowInfoPoint(),false) as Boolean){
                        view!!.findViewById<View>(R.id.v_notice).visibility = View.VISIBLE
                    } else{
                        view!!.findViewById<View>(R.id.v_notice).visibility = View.GONE
                    }

    }

}
