/*
 * Lists the user's supply goods with a title and a state label, followed by an item_load_end row
 * once setLoadEnd(true) is called. The state label is the same for every row: pos 0 shows
 * myGoods_on, and any other value shows myGoods_off. Clicking a row reports its current layout
 * position.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telterix.R
import com.telterix.bean.SupplyDTO
import kotlinx.android.synthetic.main.item_my_goods.view.*

class MyGoodsAdapter(val mContext: Context, val pos: Int, val al: ArrayList<SupplyDTO>, val onItemClick: (Int) -> Unit) : RecyclerView.Adapter<MyGoodsAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)
    // While true, one "no more" row follows the goods.
    private var loadEnd = false

    // Does not notify the adapter; the caller must refresh after changing it.
    fun setLoadEnd(loadEnd: Boolean) {
        this.loadEnd = loadEnd
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == al.size) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(inflater.inflate(if (viewType == 1) R.layout.item_load_end else R.layout.item_my_goods, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Index al.size is the footer and has nothing to bind.
        if (position == al.size) return
        holder.itemView.tv_title.text = al[position].title
        holder.itemView.tv_state.text = mContext.getString(if (pos == 0) R.string.myGoods_on else R.string.myGoods_off)
        holder.itemView.setOnClickListener { onItemClick(holder.layoutPosition) }
    }

    override fun getItemCount(): Int {
        return al.size + if (loadEnd) 1 else 0
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
