/*
 * Binds any list of records to the item_bill row through three getter lambdas, so each record type
 * only says where its amount, title and time are. There is one row per element, a single view
 * type, and no click handling.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telterix.R
import kotlinx.android.synthetic.main.item_bill.view.*

/**
 * 账单类列表（item_bill）：标题、时间、数值
 */
open class BillListAdapter<T>(val mContext: Context, val al: ArrayList<T>, private val value: (T) -> Number?,
                              private val title: (T) -> String?, private val time: (T) -> String?) : RecyclerView.Adapter<BillListAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(inflater.inflate(R.layout.item_bill, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.tv_title.text = title(al[position])
        holder.itemView.tv_time.text = time(al[position])
        // A null amount shows as 0; otherwise Number.toString is used, so 12.5 shows as 12.5 and 3
        // as 3.
        holder.itemView.tv_value.text = (value(al[position]) ?: 0).toString()
    }

    override fun getItemCount(): Int {
        return al.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
