/*
 * Adds no behaviour to SwipeRefreshLayout; its (Context, AttributeSet) constructor is the one
 * layout inflation calls.
 */
package com.telterix.views

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet

class MySwipeRefreshLayout(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs)
