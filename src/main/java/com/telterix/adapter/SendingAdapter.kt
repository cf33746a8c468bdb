/*
 * Lists RequirementDTO entries and, once setLastPage(true) has been called, adds one footer row
 * showing the noMore text. Taps on the whole row and on tv_pairing, tv_topPost and tv_collection
 * all go to onItemClick with the tapped view and the row position, so the caller tells the actions
 * apart by the view's id.
 */
package com.telterix.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telterix.R
import com.telterix.bean.RequirementDTO

class SendingAdapter(val mContext: FragmentActivity, val al: ArrayList<RequirementDTO>, val onItemClick: (View, Int) -> Unit) : RecyclerView.Adapter<SendingAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)
    /**
     * setLastPage only stores this flag, so the footer appears or disappears when the list is next
     * notified.
     */
    private var lastPage = false

    fun setLastPage(lastPage: Boolean) {
        this.lastPage = lastPage
    }

    /**
     * The footer sits one past the last entry. For example, with 5 entries and lastPage true,
     * getItemCount is 6 and position 5 gets type 1.
     */
    override fun getItemViewType(position: Int) = if (position == al.size) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        if (viewType == 1) return MyViewHolder(inflater.inflate(R.layout.item_option, parent, false).apply { findViewById<TextView>(R.id.tv_option).setText(R.string.noMore) })
        return MyViewHolder(inflater.inflate(R.layout.item_sending, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (position == al.size) return
        val item = holder.itemView
        // A type equal to the post_buy text reads purchasing, and any other type reads supply.
        val buy = al[position].type == mContext.getString(R.string.post_buy)
        item.findViewById<TextView>(R.id.tv_type).text = al[position].type
        item.findViewById<TextView>(R.id.tv_title).text = if (buy) al[position].purchasing.title else al[position].supply.title
        val matches = if (buy) al[position].purchasing.matches else al[position].supply.matches
        // A null matches count is shown as 0.
        item.findViewById<TextView>(R.id.tv_pairing).text = mContext.getString(R.string.sending_pairing, matches ?: 0)
        for (id in intArrayOf(R.id.item_sending, R.id.tv_pairing, R.id.tv_topPost, R.id.tv_collection)) {
            val v = if (id == R.id.item_sending) item else item.findViewById<View>(id)
            v.setOnClickListener { onItemClick(v, holder.layoutPosition) }
        }
    }

    override fun getItemCount(): Int = al.size + if (lastPage) 1 else 0

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
