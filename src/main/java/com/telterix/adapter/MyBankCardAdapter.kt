/*
 * Binds a list of IdentityCertificationDTO records to bank-card rows in a RecyclerView, one row
 * per list entry. Each bind sets the card's background color by position, the masked card number,
 * the logo and the bank name. A tap hands the row's current position to the onItemClick lambda.
 */
package com.telterix.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.telterix.R
import com.telterix.bean.IdentityCertificationDTO
import com.telterix.utils.RoundedCornersTransformation
import kotlinx.android.synthetic.main.item_my_bank_card.view.*

class MyBankCardAdapter(val mContext: Context, val al: List<IdentityCertificationDTO>, val onItemClick: (Int) -> Unit) : RecyclerView.Adapter<MyBankCardAdapter.MyViewHolder>() {

    // The typeface is loaded from assets once per adapter and reused on every bind.
    private val fontFace = Typeface.createFromAsset(mContext.assets, "Helvetica-Condensed-Black-Se.ttf")
    private val inflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(inflater.inflate(R.layout.item_my_bank_card, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The color alternates by position: 0 is blue, 1 pink, 2 blue. Both branches set it, so a
        // recycled card never keeps the color of an earlier row.
        if (position % 2 == 0) {
            holder.itemView.findViewById<CardView>(R.id.card_bankCard).setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.color_card_blue))
        } else {
            holder.itemView.findViewById<CardView>(R.id.card_bankCard).setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.color_pink))
        }
        holder.itemView.tv_cardNumber.typeface = fontFace
        val cardNumber = al[position].number
        // Only numbers longer than four characters show their last four, so "6222123456789" shows
        // "6789". A null, empty or exactly four-character number gets empty text, which also
        // clears a recycled view.
        if (cardNumber != null && !cardNumber.isEmpty() && cardNumber.length > 4) {
            holder.itemView.findViewById<TextView>(R.id.tv_cardNumber).text=cardNumber.substring(cardNumber.length - 4, cardNumber.length)
        }else {
            holder.itemView.findViewById<TextView>(R.id.tv_cardNumber).text=""
        }

        Glide.with(mContext).load(al[position].logo).transform(RoundedCornersTransformation(mContext)).into(holder.itemView.img_icon)
        holder.itemView.tv_bankName.text = al[position].bankName
        // layoutPosition is read when the tap happens, not when the row is bound, so the index
        // stays current after items shift.
        holder.itemView.setOnClickListener { onItemClick(holder.layoutPosition) }
    }

    override fun getItemCount(): Int {
        return al.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
