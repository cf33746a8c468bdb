/*
 * Lets BuyAdapter and SellAdapter share one item_post row; subclasses only map a post to four
 * strings through fields. A single end flag adds one item_load_end footer after the posts; it has
 * view type 1 and is never bound. Call-button and row clicks report the position the row was bound
 * at.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.telterix.R

/**
 * 供应/求购列表（item_post）的共同部分；最后一页时末尾显示“没有更多了”
 */
abstract class PostAdapter<T>(private val context: Context, private val list: List<T>,
                              private val onItemClick: (Int) -> Unit, private val onCallClick: (Int) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * setLoadEnd, setNoMore and setAllLoaded all write this same flag, and none of them notifies
     * the adapter.
     */
    private var end = false

    /** cover, title, price1, priceUnit of one post */
    abstract fun fields(item: T): Array<String?>

    fun setLoadEnd(loadEnd: Boolean) {
        end = loadEnd
    }

    fun setNoMore(noMore: Boolean) {
        end = noMore
    }

    fun setAllLoaded(allLoaded: Boolean) {
        end = allLoaded
    }

    override fun getItemCount() = list.size + if (end) 1 else 0

    override fun getItemViewType(position: Int) = if (position < list.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(
                    if (viewType == 0) R.layout.item_post else R.layout.item_load_end, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position >= list.size) return
        // Destructuring reads the first four elements, so an array shorter than four throws at
        // bind time.
        val (cover, title, price1, priceUnit) = fields(list[position])
        with(holder.itemView) {
            val icon = findViewById<ImageView>(R.id.img_icon)
            // A null or empty cover shows default_empty instead of starting a load.
            if (cover.isNullOrEmpty()) icon.setImageResource(R.mipmap.default_empty) else Glide.with(context).load(cover).into(icon)
            findViewById<TextView>(R.id.tv_title).text = title
            // A missing price shows as ?.
            findViewById<TextView>(R.id.tv_price).text = price1 ?: "?"
            findViewById<TextView>(R.id.tv_priceUnit).text = context.getString(R.string.sending_unit, priceUnit)
            findViewById<TextView>(R.id.tv_call).setOnClickListener { onCallClick(position) }
            setOnClickListener { onItemClick(position) }
        }
    }
}
