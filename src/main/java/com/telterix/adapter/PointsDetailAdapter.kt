package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telterix.R
import com.telterix.bean.BonusDTO
import kotlinx.android.synthetic.main.item_bill.view.*

/**
 * 积分明细
 */
class PointsDetailAdapter(val mContext: Context, val al: ArrayList<BonusDTO>) : RecyclerView.Adapter<PointsDetailAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(inflater.inflate(R.layout.item_bill, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.tv_title.text = al[position].title
        holder.itemView.tv_time.text = al[position].time
        holder.itemView.tv_value.text = (al[position].bonus ?: 0).toString()
    }

    override fun getItemCount(): Int {
        return al.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
