/*
 * Shows notifications as item_msg rows with title and content, one row per entry, with no clicks
 * and no footer.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.telterix.R
import com.telterix.bean.UserNotificationDTO

/**
 * 系统通知列表
 */
class MsgAdapter(private val context: Context, private val list: List<UserNotificationDTO>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The count is exactly the list size; an empty list shows nothing.
     */
    override fun getItemCount() = list.size

    /**
     * Each holder is an anonymous ViewHolder that keeps only itemView, so views are looked up
     * again on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = list[position].title
        holder.itemView.findViewById<TextView>(R.id.tv_content).text = list[position].content
    }
}
