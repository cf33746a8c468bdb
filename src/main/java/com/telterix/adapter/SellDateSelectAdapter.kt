/*
 * Flattens years of months into one list and shows each month with three selectable parts. Binding
 * walks the years to turn a flat position into year and month indices. Each part's selected and
 * enabled state comes from the month's item entries.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telterix.R
import com.telterix.bean.DateBean

/**
 * One row per month of every year; a clickable part reports (yearPos, monthPos, xun).
 */
class SellDateSelectAdapter(val mContext: Context, val al: ArrayList<DateBean>, val onItemClick: (Int, Int, Int) -> Unit) : RecyclerView.Adapter<SellDateSelectAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MyViewHolder(inflater.inflate(R.layout.item_sell_date, parent, false))

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        var yearPos = 0
        var monthPos = position
        // Subtracts whole years until the index fits: with month counts [3, 12], position 5
        // becomes year 1, month 2.
        while (monthPos >= al[yearPos].months.size) monthPos -= al[yearPos++].months.size
        val month = al[yearPos].months[monthPos]
        holder.itemView.findViewById<TextView>(R.id.tv_month).text = mContext.getString(R.string.sellDateSelect_month, month.month)
        intArrayOf(R.id.tv_early, R.id.tv_mid, R.id.tv_late).forEachIndexed { xun, id ->
            val tv = holder.itemView.findViewById<TextView>(id)
            // Each month needs at least three item entries, one per part.
            tv.isSelected = month.item[xun].select
            tv.isEnabled = month.item[xun].clickable
            // The flag is read again at tap time, so a part that became unclickable after binding
            // does not report.
            tv.setOnClickListener { if (month.item[xun].clickable) onItemClick(yearPos, monthPos, xun) }
        }
    }

    override fun getItemCount(): Int = al.sumBy { it.months.size }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
