/*
 * Shows purchase requests in the shared post list, mapping cover, title, price and unit in the
 * order PostAdapter reads them.
 */
package com.telterix.adapter

import android.content.Context
import com.telterix.bean.PurchasingDTO

/**
 * 求购列表
 */
class SellAdapter(context: Context, list: List<PurchasingDTO>, onItemClick: (Int) -> Unit, onCallClick: (Int) -> Unit) :
        PostAdapter<PurchasingDTO>(context, list, onItemClick, onCallClick) {
    override fun fields(item: PurchasingDTO) = arrayOf(item.cover, item.title, item.price1, item.priceUnit)
}
