/*
 * Binds any region type to an item_option row through a name getter and a selection getter; the
 * text view's selected state mirrors each element's flag. The adapter never changes the flags
 * itself; it only reports the clicked row's current layout position.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telterix.R

/**
 * 单选列表（item_option）：省、市、区
 */
open class RegionAdapter<T>(val mContext: Context, val al: ArrayList<T>, private val name: (T) -> String?,
                            private val selected: (T) -> Boolean, val onItemClick: (Int) -> Unit) : RecyclerView.Adapter<RegionAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MyViewHolder(inflater.inflate(R.layout.item_option, parent, false))

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val tv = holder.itemView.findViewById<TextView>(R.id.tv_option)
        tv.text = name(al[position])
        tv.isSelected = selected(al[position])
        holder.itemView.setOnClickListener { onItemClick(holder.layoutPosition) }
    }

    override fun getItemCount(): Int = al.size

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
