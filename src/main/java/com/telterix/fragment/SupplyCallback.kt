/*
 * Handles a paged supply-list response for BuyFragment by recording the page position, stopping
 * the refresh spinner, clearing the fragment's list when clean is set, then either showing the
 * no-data text or appending items, setting the adapter's no-more flag and refreshing the adapter.
 */
package com.telterix.fragment

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HttpResult
import com.telterix.bean.SupplyDTO

class SupplyCallback(private val fragment: BuyFragment,
                     private val clean: Boolean,
                     context: Context) : HandleResponseUtils<HttpResult<List<SupplyDTO>>>(context) {
    override fun successCallback(result: HttpResult<List<SupplyDTO>>) {
        fragment.pageIndex = result.pageIndex
        fragment.pageCount = result.pageCount

        // Throws a NullPointerException if the fragment's view is null when the response arrives.
        val view = fragment.view!!
        val swipe_buy: SwipeRefreshLayout = view.findViewById(R.id.swipe_buy)
        if (swipe_buy.isRefreshing) {
            view.findViewById<SwipeRefreshLayout>(R.id.swipe_buy).isRefreshing = false
        }

        if (clean) {
            fragment.al.clear()
        }
        // Page 1 with a page count of 0 is treated as an empty result, and nothing is appended.
        if (fragment.pageIndex == 1 && fragment.pageCount == 0) {
            view.findViewById<TextView>(R.id.tv_noData).visibility = View.VISIBLE
            view.findViewById<RecyclerView>(R.id.rv_buy).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.tv_noData).visibility = View.GONE
            view.findViewById<RecyclerView>(R.id.rv_buy).visibility = View.VISIBLE
            fragment.al.addAll(result.data)
            // Example: pageIndex 2 with pageCount 5 sets no-more false, and pageIndex 5 with
            // pageCount 5 sets it true.
            if (fragment.pageCount == 0 || fragment.pageCount != fragment.pageIndex) {
                fragment.mBuyAdapter.setNoMore(false)
            } else {
                fragment.mBuyAdapter.setNoMore(true)
            }
            fragment.mBuyAdapter.notifyDataSetChanged()
        }
    }
}
