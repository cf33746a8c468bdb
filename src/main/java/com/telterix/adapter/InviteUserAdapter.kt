/*
 * Shows invited users in the item_bill row, with the nickname as title, their total as value and
 * an empty time. There is one row per entry and no click handling.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telterix.R
import com.telterix.bean.UserContributionStatisticsDTO
import kotlinx.android.synthetic.main.item_bill.view.*

/**
 * 邀请的用户及其贡献的收益
 */
class InviteUserAdapter(val mContext: Context, val al: ArrayList<UserContributionStatisticsDTO>) : RecyclerView.Adapter<InviteUserAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(inflater.inflate(R.layout.item_bill, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.tv_title.text = al[position].nickname
        // Set explicitly so the time column is always empty for these rows, even on a recycled
        // view.
        holder.itemView.tv_time.text = ""
        // A null total shows as 0.
        holder.itemView.tv_value.text = (al[position].total ?: 0).toString()
    }

    override fun getItemCount(): Int {
        return al.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
