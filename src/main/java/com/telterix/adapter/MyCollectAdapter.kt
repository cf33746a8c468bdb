/*
 * Lists collected requirements, showing type and the title of the purchasing or supply post,
 * depending on whether type equals the post_buy string. After setLastPage(true), an item_load_end
 * footer follows the entries; it has view type 1 and is never bound. Call and row clicks each
 * report the row's current layout position.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telterix.R
import com.telterix.bean.RequirementDTO
import kotlinx.android.synthetic.main.item_my_collect.view.*

class MyCollectAdapter(val mContext: Context, val al: ArrayList<RequirementDTO>, val onItemClick: (Int) -> Unit, val onCallClick: (Int) -> Unit) : RecyclerView.Adapter<MyCollectAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)
    // While true, one "no more" row follows the collection.
    private var lastPage = false

    // Does not notify; the caller must refresh the list after changing it.
    fun setLastPage(lastPage: Boolean) {
        this.lastPage = lastPage
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == al.size) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(inflater.inflate(if (viewType == 1) R.layout.item_load_end else R.layout.item_my_collect, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Skips the footer, which has no fields to fill.
        if (position == al.size) return
        val requirement = al[position]
        holder.itemView.tv_type.text = requirement.type
        holder.itemView.tv_title.text = if (requirement.type == mContext.getString(R.string.post_buy)) requirement.purchasing.title else requirement.supply.title
        // The call button has its own callback, separate from the whole-row click.
        holder.itemView.tv_call.setOnClickListener { onCallClick(holder.layoutPosition) }
        holder.itemView.setOnClickListener { onItemClick(holder.layoutPosition) }
    }

    override fun getItemCount(): Int {
        return al.size + if (lastPage) 1 else 0
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
