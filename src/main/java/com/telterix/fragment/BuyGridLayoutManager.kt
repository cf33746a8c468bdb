/*
 * Grid layout manager whose overrides refuse both horizontal and vertical scrolling, so the grid
 * never scrolls.
 */
package com.telterix.fragment

import android.content.Context
import android.support.v7.widget.GridLayoutManager

class BuyGridLayoutManager(context: Context, spanCount: Int) :
        GridLayoutManager(context, spanCount) {

    override fun canScrollHorizontally(): Boolean = false

    override fun canScrollVertically(): Boolean = false

}
