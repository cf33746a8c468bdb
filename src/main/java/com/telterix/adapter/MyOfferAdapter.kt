/*
 * Lists the user's quotes with price and state, followed by an item_load_end row once
 * setLoadComplete(true) is called. Rows below al.size are view type 0; the footer at al.size is
 * type 1, and binding returns early for it. Clicking a row reports its current layout position.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telterix.R
import com.telterix.bean.PurchasingBidDTO
import kotlinx.android.synthetic.main.item_my_offer.view.*

class MyOfferAdapter(val mContext: Context, val al: ArrayList<PurchasingBidDTO>, val onItemClick: (Int) -> Unit) : RecyclerView.Adapter<MyOfferAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)
    // While true, one "no more" row follows the quotes.
    private var loadComplete = false

    // Only stores the flag; the caller must notify the adapter to add or drop the footer.
    fun setLoadComplete(loadComplete: Boolean) {
        this.loadComplete = loadComplete
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == al.size) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(inflater.inflate(if (viewType == 1) R.layout.item_load_end else R.layout.item_my_offer, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (position == al.size) return
        // bid is followed directly by unit, with no separator.
        holder.itemView.tv_price.text = al[position].bid + al[position].unit
        holder.itemView.tv_state.text = al[position].state
        holder.itemView.setOnClickListener { onItemClick(holder.layoutPosition) }
    }

    override fun getItemCount(): Int {
        return al.size + if (loadComplete) 1 else 0
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
