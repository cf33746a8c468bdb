/*
 * Shows each ServiceDTO as a titled group whose options sit in a nested three-column grid. The
 * outer adapter writes the name into tv_title and gives rv_options a new ItemAdapter over that
 * service's selectItems. ItemAdapter flips an option's isSelect on tap and redraws, so the choice
 * is written into the ServiceSelectDTO objects held by al itself. Both adapters share one inflater
 * and the one MyViewHolder type.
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
import com.telterix.bean.ServiceDTO
import com.telterix.bean.ServiceSelectDTO

class SellServiceAdapter(val mContext: Context, val al: List<ServiceDTO>) : RecyclerView.Adapter<SellServiceAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MyViewHolder(inflater.inflate(R.layout.item_buy_quality, parent, false))

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = al[position].name
        val rvOptions = holder.itemView.findViewById<RecyclerView>(R.id.rv_options)
        // Vertical scrolling is turned off, so the inner grid takes its full height and leaves
        // scrolling to the outer list.
        rvOptions.layoutManager = object : GridLayoutManager(mContext, 3) {
            override fun canScrollVertically(): Boolean = false
        }
        rvOptions.adapter = ItemAdapter(al[position].selectItems)
    }

    override fun getItemCount(): Int = al.size

    inner class ItemAdapter(val items: List<ServiceSelectDTO>) : RecyclerView.Adapter<MyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MyViewHolder(inflater.inflate(R.layout.item_option, parent, false))

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val tv = holder.itemView.findViewById<TextView>(R.id.tv_option)
            tv.text = items[position].content
            tv.isSelected = items[position].isSelect
            holder.itemView.setOnClickListener {
                // layoutPosition is read when the tap happens, so the toggle hits the row's index
                // at that moment. Options toggle independently, so several can be selected at
                // once.
                items[holder.layoutPosition].isSelect = !items[holder.layoutPosition].isSelect
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int = items.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
