/*
 * Shows each SpecificationSelectDTO as an option and flips its isSelect on tap, writing the choice
 * into the objects of al. After each flip it redraws every row and then calls onItemClick with no
 * arguments, so the caller must read al to learn the new state.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telterix.R
import com.telterix.bean.SpecificationSelectDTO

class SpecificationSelectAdapter(val mContext: Context, val al: List<SpecificationSelectDTO>, val onItemClick: () -> Unit) : RecyclerView.Adapter<SpecificationSelectAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MyViewHolder(inflater.inflate(R.layout.item_option, parent, false))

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val tv = holder.itemView.findViewById<TextView>(R.id.tv_option)
        tv.text = al[position].content
        tv.isSelected = al[position].isSelect
        holder.itemView.setOnClickListener {
            // Options toggle independently; tapping one never clears the others.
            al[holder.layoutPosition].isSelect = !al[holder.layoutPosition].isSelect
            notifyDataSetChanged()
            onItemClick()
        }
    }

    override fun getItemCount(): Int = al.size

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
