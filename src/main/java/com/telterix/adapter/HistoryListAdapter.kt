/*
 * Shows a list of strings in item_option rows and reports the clicked row's index through
 * onItemClick. PriceUnitSelectAdapter reuses it unchanged for price units.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telterix.R

open class HistoryListAdapter(val mContext: Context, val al: ArrayList<String>, val onItemClick: (Int) -> Unit) : RecyclerView.Adapter<HistoryListAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MyViewHolder(inflater.inflate(R.layout.item_option, parent, false))

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_option).text = al[position]
        // layoutPosition is read at click time, so the index stays right after rows are inserted
        // or removed above.
        holder.itemView.setOnClickListener { onItemClick(holder.layoutPosition) }
    }

    override fun getItemCount(): Int = al.size

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
