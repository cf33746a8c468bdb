/*
 * Calls the single registered listener whenever scrolling reaches the end of the content;
 * registering again replaces the earlier listener.
 */
package com.telterix.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * 滑动到底部时回调的 ScrollView
 */
class ScrollBottomScrollView(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    private var listener: OnScrollBottomListener? = null

    interface OnScrollBottomListener {
        fun srollToBottom()
    }

    fun registerOnScrollViewScrollToBottom(l: OnScrollBottomListener) {
        listener = l
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // This counts as the bottom once the visible lower edge reaches the first child's height:
        // with a height of 800 and a child of 2000, that is from scrollY 1200 on. It fires on
        // every scroll change there, not just once.
        if (childCount > 0 && scrollY + height >= getChildAt(0).height) {
            listener?.srollToBottom()
        }
    }
}
