/*
 * Lists specifications, each row a title above a nested three-column grid of that specification's
 * options, shown by SpecificationSelectAdapter. Every bind builds a fresh grid manager and nested
 * adapter for the row, so a recycled row always shows the options of its new position. The
 * callback takes no arguments, so it carries no row or option index.
 */
package com.telterix.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telterix.R
import com.telterix.bean.SpecificationDTO

class BuyQualityAdapter(val context: Context, val specifications: List<SpecificationDTO>, val onItemClick: () -> Unit) : RecyclerView.Adapter<BuyQualityAdapter.ItemViewHolder>() {

    private val inflater = LayoutInflater.from(context)


    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val view = holder.itemView
        // required is a string. Only exactly "true" formats the name with buyQuality_must; any
        // other value shows the bare name.
        if (specifications[position].required == "true") {
            view.findViewById<TextView>(R.id.tv_title).text = context.getString(R.string.buyQuality_must, specifications[position].name)
        } else {
            view.findViewById<TextView>(R.id.tv_title).text = specifications[position].name

        }


        // Scrolling is off in both directions so the three-column option grid does not scroll
        // inside the outer list.
        view.findViewById<RecyclerView>(R.id.rv_options).layoutManager = object : GridLayoutManager(context, 3) {
            override fun canScrollHorizontally(): Boolean = false

            override fun canScrollVertically(): Boolean = false
        }

        // onItemClick is only forwarded here. This adapter never calls it itself.
        view.findViewById<RecyclerView>(R.id.rv_options).adapter = SpecificationSelectAdapter(context,
                specifications[position].selectItems,
                onItemClick)
    }

    /**
     * Every row uses item_buy_quality; there is only one view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder = ItemViewHolder(inflater.inflate(R.layout.item_buy_quality, parent, false))

    /**
     * One row per specification; an empty list shows nothing.
     */
    override fun getItemCount(): Int = specifications.size

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
