/*
 * Lists news titles and, once isLoadEnd is set, one extra item_load_end row after them. View type
 * 0 covers indices below list.size and type 1 the single footer, which binding leaves untouched.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telterix.R
import com.telterix.bean.NewsDTO

/**
 * 资讯列表；isLoadEnd 时末尾显示“没有更多了”
 */
class HomeAdapter(private val context: Context, private val list: List<NewsDTO>, private val onItemClick: (Int) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Public and read on every count, so the caller must notify the adapter after changing it.
     */
    var isLoadEnd = false

    override fun getItemCount() = list.size + if (isLoadEnd) 1 else 0

    override fun getItemViewType(position: Int) = if (position < list.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(
                    if (viewType == 0) R.layout.item_home else R.layout.item_load_end, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position >= list.size) return
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = list[position].title
        // Reports the position this row was bound at.
        holder.itemView.setOnClickListener { onItemClick(position) }
    }
}
