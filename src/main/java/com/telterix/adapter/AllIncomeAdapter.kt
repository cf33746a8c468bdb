package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telterix.R
import com.telterix.bean.BenefitDTO
import kotlinx.android.synthetic.main.item_bill.view.*

/**
 * 收益记录
 */
class AllIncomeAdapter(val mContext: Context, val al: ArrayList<BenefitDTO>) : RecyclerView.Adapter<AllIncomeAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(inflater.inflate(R.layout.item_bill, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.tv_title.text = al[position].title
        holder.itemView.tv_time.text = al[position].time
        holder.itemView.tv_value.text = (al[position].amount ?: 0).toString()
    }

    override fun getItemCount(): Int {
        return al.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
