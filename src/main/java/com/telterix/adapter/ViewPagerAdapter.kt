/*
 * Serves the fragments of a SparseArray in key order. Each key is used as the page's item id, so
 * FragmentPagerAdapter tags and reuses fragments by key rather than by position.
 */
package com.telterix.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.util.SparseArray

/**
 * 图片浏览页；页面以 SparseArray 的键为 id，删除一页后其余页保留各自的 fragment
 */
class ViewPagerAdapter(fm: FragmentManager, private val fragments: SparseArray<Fragment>) : FragmentPagerAdapter(fm) {
    override fun getCount() = fragments.size()

    override fun getItem(position: Int): Fragment = fragments.valueAt(position)

    override fun getItemId(position: Int) = fragments.keyAt(position).toLong()

    /**
     * POSITION_NONE for every page makes the pager look every page up again on each
     * notifyDataSetChanged.
     */
    override fun getItemPosition(o: Any) = PagerAdapter.POSITION_NONE
}
