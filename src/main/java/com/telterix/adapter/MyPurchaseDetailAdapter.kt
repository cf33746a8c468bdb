/*
 * Lists the bids on one purchase request, each with the bidder's nickname and state, and reports
 * the clicked row's current layout position. There is one row per bid and no footer.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telterix.R
import com.telterix.bean.PurchasingBidDTO
import kotlinx.android.synthetic.main.item_my_purchase_detail.view.*

class MyPurchaseDetailAdapter(val mContext: Context, val al: ArrayList<PurchasingBidDTO>, val onItemClick: (position: Int) -> Unit) : RecyclerView.Adapter<MyPurchaseDetailAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(inflater.inflate(R.layout.item_my_purchase_detail, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // bidder may be null; the nickname then resolves to null and the field shows empty.
        holder.itemView.tv_nick.text = al[position].bidder?.nickname
        holder.itemView.tv_state.text = al[position].state
        // layoutPosition is read when clicked, so it follows later inserts and removals.
        holder.itemView.setOnClickListener { onItemClick(holder.layoutPosition) }
    }

    override fun getItemCount(): Int {
        return al.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
