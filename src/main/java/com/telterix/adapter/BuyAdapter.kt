/*
 * Shows supply posts in the shared post list, mapping cover, title, price and unit in the order
 * PostAdapter reads them.
 */
package com.telterix.adapter

import android.content.Context
import com.telterix.bean.SupplyDTO

/**
 * 供应列表
 */
class BuyAdapter(context: Context, list: List<SupplyDTO>, onItemClick: (Int) -> Unit, onCallClick: (Int) -> Unit) :
        PostAdapter<SupplyDTO>(context, list, onItemClick, onCallClick) {
    override fun fields(item: SupplyDTO) = arrayOf(item.cover, item.title, item.price1, item.priceUnit)
}
