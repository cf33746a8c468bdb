/*
 * Lists past requirements, each a buy or supply post, with an optional trailing "no more" row. A
 * row reads its purchasing or supply post depending on whether type equals the post_buy string.
 * Three buttons share one callback, and the caller tells them apart by the view passed in.
 */
package com.telterix.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telterix.R
import com.telterix.bean.RequirementDTO

class HistoryAdapter(val mContext: FragmentActivity, val al: ArrayList<RequirementDTO>, val onItemClick: (View, Int) -> Unit) : RecyclerView.Adapter<HistoryAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)
    /**
     * While true, getItemCount adds one footer at index al.size. setLoadAll does not notify, so
     * the caller must refresh the list after changing it.
     */
    private var loadAll = false

    fun setLoadAll(loadAll: Boolean) {
        this.loadAll = loadAll
    }

    override fun getItemViewType(position: Int) = if (position == al.size) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // The footer reuses the plain option row with its text fixed to noMore at creation, so
        // binding skips it.
        if (viewType == 1) return MyViewHolder(inflater.inflate(R.layout.item_option, parent, false).apply { findViewById<TextView>(R.id.tv_option).setText(R.string.noMore) })
        return MyViewHolder(inflater.inflate(R.layout.item_history, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (position == al.size) return
        val item = holder.itemView
        val buy = al[position].type == mContext.getString(R.string.post_buy)
        item.findViewById<TextView>(R.id.tv_type).text = al[position].type
        item.findViewById<TextView>(R.id.tv_templated).text = if (buy) al[position].purchasing.title else al[position].supply.title
        val templated = if (buy) al[position].purchasing.templated else al[position].supply.templated
        // Save is offered only for posts not yet templated.
        item.findViewById<View>(R.id.tv_save).visibility = if (templated) View.GONE else View.VISIBLE
        for (id in intArrayOf(R.id.tv_templated, R.id.tv_postAgain, R.id.tv_save)) {
            item.findViewById<View>(id).setOnClickListener { onItemClick(it, holder.layoutPosition) }
        }
    }

    override fun getItemCount(): Int = al.size + if (loadAll) 1 else 0

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
