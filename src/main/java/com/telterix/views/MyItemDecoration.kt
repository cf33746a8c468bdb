/*
 * Gives every item a bottom offset of one raw pixel, not one dp; the other offsets are left
 * unchanged.
 */
package com.telterix.views

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 列表分隔：每项下方留 1px
 */
class MyItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = 1
    }
}
