/*
 * Binds each image address in list to an item_sell_detail_pic row, loading it into img_pic with
 * Glide through the adapter's context. Tapping a row passes that row's index to onItemClick. The
 * item count is simply the size of list.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.telterix.R

/**
 * 图片横排列表，点击回调位置
 */
class SellDetailPicAdapter(private val context: Context, private val list: List<String>, private val onItemClick: (Int) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sell_detail_pic, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each bind starts a new Glide load into the same view, and Glide drops any earlier
        // request on that view, so a recycled row ends up showing its new address.
        Glide.with(context).load(list[position]).into(holder.itemView.findViewById<ImageView>(R.id.img_pic))
        holder.itemView.setOnClickListener { onItemClick(position) }
    }
}
