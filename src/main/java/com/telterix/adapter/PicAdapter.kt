/*
 * Loads each picture path into a center-cropped grid cell with Glide and keeps the position after
 * the last picture for the add cell, so the count is always one more than al.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.telterix.R

/**
 * The pictures, then one cell that adds more; its click reports al.size.
 */
class PicAdapter(val mContext: Context, val al: ArrayList<String>, val onItemClick: (Int) -> Unit) : RecyclerView.Adapter<PicAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MyViewHolder(inflater.inflate(R.layout.item_pic, parent, false))

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val img = holder.itemView.findViewById<ImageView>(R.id.img_pic)
        if (position == al.size) {
            // Clears any Glide request still bound to this recycled ImageView, so a late load
            // cannot replace the add icon.
            Glide.clear(img)
            img.setImageResource(R.mipmap.gallery_pick_photo)
        } else {
            // While loading, the add icon serves as the placeholder.
            Glide.with(mContext).load(al[position]).placeholder(R.mipmap.gallery_pick_photo).centerCrop().into(img)
        }
        holder.itemView.setOnClickListener { onItemClick(holder.layoutPosition) }
    }

    override fun getItemCount(): Int = al.size + 1

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
