/*
 * Stacks a ViewPager and a row of dot images in one frame. setPages builds every page view up
 * front and serves them from a fixed list. showIndicator redraws the dots from pager.currentItem,
 * and the turn runnable advances pages on this view's own message queue. Each setter returns this,
 * so calls can be chained; setPages, setPageIndicator and every page selection all redraw the
 * dots, so their order does not matter.
 */
package com.telterix.views

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.bigkoo.convenientbanner.listener.OnItemClickListener

/**
 * 轮播图：一页一张图，底部圆点指示当前页，startTurning 后定时翻页
 */
class ConvenientBanner(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private val dots = LinearLayout(context)
    private val pages = ArrayList<View>()
    private var indicator: IntArray? = null
    private var listener: OnItemClickListener? = null
    private var interval = 0L
    /**
     * Advances one page and wraps with modulo: with 3 pages, item 2 goes to item 0. It reposts
     * itself every interval until stopTurning removes it, and it keeps reposting even when there
     * are no pages.
     */
    private val turn = object : Runnable {
        override fun run() {
            if (pages.size > 0) pager.currentItem = (pager.currentItem + 1) % pages.size
            postDelayed(this, interval)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(dots, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showIndicator()
        })
    }

    fun setPages(creator: () -> NetworkImageHolderView, data: List<String>): ConvenientBanner {
        pages.clear()
        data.forEachIndexed { position, item ->
            val holder = creator()
            val page = holder.createView(context)
            holder.updateUI(context, position, item)
            // The listener is read at click time, so setOnItemClickListener may be called before
            // or after setPages.
            page.setOnClickListener { listener?.onItemClick(position) }
            pages.add(page)
        }
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size
            // The page views themselves serve as the adapter's keys, so identity comparison
            // matches them, and instantiateItem only reattaches a view built earlier.
            override fun isViewFromObject(view: View, o: Any) = view === o
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                    pages[position].also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, o: Any) = container.removeView(o as View)
        }
        showIndicator()
        return this
    }

    fun setOnItemClickListener(l: OnItemClickListener): ConvenientBanner {
        listener = l
        return this
    }

    fun setPageIndicator(ids: IntArray): ConvenientBanner {
        indicator = ids
        showIndicator()
        return this
    }

    private fun showIndicator() {
        // Without indicator ids, no dots are drawn. ids[1] marks the current page and ids[0] every
        // other page, so the array needs at least two entries.
        val ids = indicator ?: return
        dots.removeAllViews()
        for (i in pages.indices) {
            dots.addView(ImageView(context).apply {
                setImageResource(if (i == pager.currentItem) ids[1] else ids[0])
                setPadding(4, 4, 4, 4)
            })
        }
    }

    fun startTurning(ms: Long) {
        interval = ms
        // Removing any pending run first stops a second call from starting two loops that would
        // flip pages twice as often.
        removeCallbacks(turn)
        postDelayed(turn, ms)
    }

    fun stopTurning() {
        removeCallbacks(turn)
    }
}
