/*
 * Shows each FruitSortDTO as a group titled with its tag, with its fruits' names in a nested
 * three-column HistoryListAdapter. A tap inside a group reaches onItemClick as that group's
 * current position plus the Int the inner adapter reports.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telterix.R
import com.telterix.bean.FruitSortDTO

class TypeSelectListAdapter(val mContext: Context, val al: ArrayList<FruitSortDTO>, val onItemClick: (Int, Int) -> Unit) : RecyclerView.Adapter<TypeSelectListAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MyViewHolder(inflater.inflate(R.layout.item_buy_quality, parent, false))

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = al[position].tag
        val rvOptions = holder.itemView.findViewById<RecyclerView>(R.id.rv_options)
        // Vertical scrolling is turned off, so each grid takes its full height inside the outer
        // list.
        rvOptions.layoutManager = object : GridLayoutManager(mContext, 3) {
            override fun canScrollVertically(): Boolean = false
        }
        // The names are mapped into a new ArrayList on every bind, so the inner adapter never
        // holds the fruits list itself.
        rvOptions.adapter = HistoryListAdapter(mContext, ArrayList(al[position].fruits.map { it.name })) { onItemClick(holder.layoutPosition, it) }
    }

    override fun getItemCount(): Int = al.size

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
