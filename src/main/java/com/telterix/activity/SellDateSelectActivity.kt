/*
 * Lets the user choose when goods go on sale: now, coming soon or unsalable. For coming soon, the
 * user also picks a month and one of three ten-day parts (xun) from a five-month window that
 * starts at the current month. initData builds a year → month → xun tree in dateBeans. init reads
 * the earlier choice from the intent extras "pos", "month" and "xun", marks it, and hands the tree
 * to SellDateSelectAdapter, which calls back through onItemClick. The tv_next click writes the
 * choice back into the same intent and finishes with result code 3. The tree must exist before the
 * preselection loop and the adapter are set up.
 */
package com.telterix.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.telterix.R
import com.telterix.adapter.SellDateSelectAdapter
import com.telterix.bean.DateBean
import com.telterix.bean.DateItemBean
import com.telterix.bean.DateItemSelectBean

import java.util.ArrayList
import java.util.Calendar

class SellDateSelectActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Active tab: 0 is now, 1 is coming soon, 2 is unsalable. init and onClick keep it in step
     * with the highlighted tab, and tv_next uses it to decide what to return.
     */
    private var tabPos: Int = 0
    /**
     * Index 0 always holds the current year. Index 1 exists only when the five-month window
     * crosses into the next year.
     */
    private val dateBeans = ArrayList<DateBean>()

    /**
     * Assigned in init before any list row can be clicked, so onItemClick never sees it
     * uninitialised.
     */
    private lateinit var sellDateSelectAdapter: SellDateSelectAdapter

    // 日期
    private val calendar = Calendar.getInstance()
    // 年
    private val currentYear = calendar.get(Calendar.YEAR)

    /**
     * The adapter passes indices into dateBeans, not month numbers. For example, (1, 0, 2) means
     * the second year, its first month (month 1) and the late part, so the text shows next year's
     * year string, then month 1, then the late string.
     */
    private val onItemClick: (Int, Int, Int) -> Unit = { yearPos: Int, monthPos: Int, xunPos: Int ->
        // 未被选中时才切换选中项
        if (!dateBeans[yearPos].months[monthPos].item[xunPos].select) {
            // Clears every xun in both years so that at most one stays selected across the whole
            // tree. tv_next relies on this when it scans for the selection.
            for (itemDateBean in dateBeans) {
                for (itemMonthBean in itemDateBean.months) {
                    for (item in itemMonthBean.item) {
                        item.select = false
                    }
                }
            }

            dateBeans[yearPos].months[monthPos].item[xunPos].select = true

            // Refreshes the whole list because the cell that was previously selected may sit in
            // either year row.
            sellDateSelectAdapter.notifyDataSetChanged()

            // Positions 0 to 2 map to the early, middle and late strings. Any other index adds
            // nothing to the text.
            val xun: String = when (xunPos) {
                0 -> getString(R.string.sellDateSelect_early)
                1 -> getString(R.string.sellDateSelect_midTerm)
                2 -> getString(R.string.sellDateSelect_late)
                else -> {
                    ""
                }
            }

            // The year is left out of the summary for dates in the current year and added only for
            // next year's months.
            if (currentYear == dateBeans[yearPos].year) {
                findViewById<TextView>(R.id.tv_comingSoon).text = getString(R.string.sellDateSelect_comingSoonTime,
                        getString(R.string.sellDateSelect_month, dateBeans[yearPos].months[monthPos].month) + xun)
            } else {
                findViewById<TextView>(R.id.tv_comingSoon).text = getString(R.string.sellDateSelect_comingSoonTime,
                        getString(R.string.sellDateSelect_year, dateBeans[yearPos].year) + getString(
                                R.string.sellDateSelect_month,
                                dateBeans[yearPos].months[monthPos].month) + xun)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_date_select)

        init()
    }

    /**
     * initData must run before the tab switch, because the coming-soon branch marks an item inside
     * dateBeans.
     */
    private fun init() {
        val toolbar = findViewById<Toolbar>(R.id.tool_sellDateSelect)
        toolbar.setTitle("")
        setSupportActionBar(findViewById(R.id.tool_sellDateSelect))

        // With no extras, every value defaults to 0. Tab 0 is then shown, and month 0 matches no
        // built month, so nothing is preselected.
        tabPos = intent.getIntExtra("pos", 0)
        val month = intent.getIntExtra("month", 0)
        val xun = intent.getIntExtra("xun", 0)

        initData()

        when (tabPos) {
            0 -> {
                // 现货
                findViewById<LinearLayout>(R.id.ll_now).setBackgroundResource(R.drawable.buy_num_input_bg)
                findViewById<FrameLayout>(R.id.frame_now).setBackgroundResource(R.drawable.buy_num_top_left_select_bg)
                findViewById<ImageView>(R.id.img_now).setImageResource(R.drawable.ic_publish_goods_selected)
            }
            1 -> {
                // 期货
                findViewById<LinearLayout>(R.id.ll_comingSoon).setBackgroundResource(R.drawable.buy_num_input_bg)
                findViewById<FrameLayout>(R.id.frame_comingSoon).setBackgroundResource(R.drawable.buy_num_top_left_select_bg)
                findViewById<ImageView>(R.id.img_comingSoon).setImageResource(R.drawable.ic_publish_goods_selected)

                // The month/xun detail area is shown only on the coming-soon tab.
                findViewById<RelativeLayout>(R.id.rl_dateDetail).visibility = View.VISIBLE
                for (itemDateBean in dateBeans) {
                    for (itemMonthBean in itemDateBean.months) {
                        if (itemMonthBean.month == month) {
                            // Only marks the item. tv_comingSoon is not filled in here;
                            // onItemClick sets it when the user taps an item.
                            itemMonthBean.item[xun].select = true
                        }
                    }
                }
            }
            2 -> {
                // 非售
                findViewById<LinearLayout>(R.id.ll_unsalable).setBackgroundResource(R.drawable.buy_num_input_bg)
                findViewById<FrameLayout>(R.id.frame_unsalable).setBackgroundResource(R.drawable.buy_num_top_left_select_bg)
                findViewById<ImageView>(R.id.img_unsalable).setImageResource(R.drawable.ic_publish_goods_selected)
            }
        }

        // Vertical scrolling is disabled on this layout manager, so the RecyclerView itself never
        // scrolls its rows.
        findViewById<RecyclerView>(R.id.rv_sellDateSelect).layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        // The adapter gets the same list instance, so selection changes made here show up after
        // notifyDataSetChanged.
        sellDateSelectAdapter = SellDateSelectAdapter(this, dateBeans, onItemClick)
        findViewById<RecyclerView>(R.id.rv_sellDateSelect).adapter = sellDateSelectAdapter

        findViewById<LinearLayout>(R.id.ll_now).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_comingSoon).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_unsalable).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ll_now -> {
                // A tap on the tab that is already active returns at once and changes nothing.
                if (tabPos == 0) {
                    return
                } else {
                    findViewById<LinearLayout>(R.id.ll_now).setBackgroundResource(R.drawable.buy_num_input_bg)
                    findViewById<FrameLayout>(R.id.frame_now).setBackgroundResource(R.drawable.buy_num_top_left_select_bg)
                    findViewById<ImageView>(R.id.img_now).setImageResource(R.drawable.ic_publish_goods_selected)

                    findViewById<LinearLayout>(R.id.ll_comingSoon).setBackgroundResource(R.drawable.sell_price_default_bg)
                    findViewById<FrameLayout>(R.id.frame_comingSoon).setBackgroundColor(Color.TRANSPARENT)
                    findViewById<ImageView>(R.id.img_comingSoon).setImageResource(R.drawable.ic_publish_goods_select)

                    findViewById<LinearLayout>(R.id.ll_unsalable).setBackgroundResource(R.drawable.sell_price_default_bg)
                    findViewById<FrameLayout>(R.id.frame_unsalable).setBackgroundColor(Color.TRANSPARENT)
                    findViewById<ImageView>(R.id.img_unsalable).setImageResource(R.drawable.ic_publish_goods_select)

                    // Leaving coming soon hides the detail area, but any xun already selected
                    // stays marked in dateBeans.
                    findViewById<RelativeLayout>(R.id.rl_dateDetail).visibility = View.GONE

                    tabPos = 0
                }
            }
            R.id.ll_comingSoon -> {
                if (tabPos == 1) {
                    return
                } else {
                    findViewById<LinearLayout>(R.id.ll_comingSoon).setBackgroundResource(R.drawable.buy_num_input_bg)
                    findViewById<FrameLayout>(R.id.frame_comingSoon).setBackgroundResource(R.drawable.buy_num_top_left_select_bg)
                    findViewById<ImageView>(R.id.img_comingSoon).setImageResource(R.drawable.ic_publish_goods_selected)

                    findViewById<LinearLayout>(R.id.ll_now).setBackgroundResource(R.drawable.sell_price_default_bg)
                    findViewById<FrameLayout>(R.id.frame_now).setBackgroundColor(Color.TRANSPARENT)
                    findViewById<ImageView>(R.id.img_now).setImageResource(R.drawable.ic_publish_goods_select)

                    findViewById<LinearLayout>(R.id.ll_unsalable).setBackgroundResource(R.drawable.sell_price_default_bg)
                    findViewById<FrameLayout>(R.id.frame_unsalable).setBackgroundColor(Color.TRANSPARENT)
                    findViewById<ImageView>(R.id.img_unsalable).setImageResource(R.drawable.ic_publish_goods_select)

                    findViewById<RelativeLayout>(R.id.rl_dateDetail).visibility = View.VISIBLE

                    tabPos = 1
                }
            }
            R.id.ll_unsalable -> {
                if (tabPos == 2) {
                    return
                } else {
                    findViewById<LinearLayout>(R.id.ll_unsalable).setBackgroundResource(R.drawable.buy_num_input_bg)
                    findViewById<FrameLayout>(R.id.frame_unsalable).setBackgroundResource(R.drawable.buy_num_top_left_select_bg)
                    findViewById<ImageView>(R.id.img_unsalable).setImageResource(R.drawable.ic_publish_goods_selected)

                    findViewById<LinearLayout>(R.id.ll_now).setBackgroundResource(R.drawable.sell_price_default_bg)
                    findViewById<FrameLayout>(R.id.frame_now).setBackgroundColor(Color.TRANSPARENT)
                    findViewById<ImageView>(R.id.img_now).setImageResource(R.drawable.ic_publish_goods_select)

                    findViewById<LinearLayout>(R.id.ll_comingSoon).setBackgroundResource(R.drawable.sell_price_default_bg)
                    findViewById<FrameLayout>(R.id.frame_comingSoon).setBackgroundColor(Color.TRANSPARENT)
                    findViewById<ImageView>(R.id.img_comingSoon).setImageResource(R.drawable.ic_publish_goods_select)

                    findViewById<RelativeLayout>(R.id.rl_dateDetail).visibility = View.GONE

                    tabPos = 2
                }
            }
            R.id.tv_next -> {
                // Only the coming-soon tab requires a picked xun. selectedMonth stays -1 as a "none
                // selected" sentinel, since real months are 1 to 12.
                if (tabPos == 1) {
                    var selectedMonth = -1
                    var selectedXun = -1
                    for (dateBean in dateBeans) {
                        for (itemMonthBean in dateBean.months) {
                            // The index i into the item list is the xun value that gets returned:
                            // 0 early, 1 middle, 2 late.
                            for (i in 0 until itemMonthBean.item.size) {
                                if (itemMonthBean.item[i].select) {
                                    selectedMonth = itemMonthBean.month
                                    selectedXun = i
                                }
                            }
                        }
                    }

                    // If no item is selected, a toast is shown and the screen stays open.
                    if (selectedMonth == -1) {
                        Toast.makeText(this, R.string.sellDateSelect_notSelect, Toast.LENGTH_SHORT).show()
                    } else {
                        // Writes into the intent that started this activity, so these values
                        // replace the extras read in init.
                        intent.putExtra("pos", tabPos)
                        intent.putExtra("month", selectedMonth)
                        intent.putExtra("xun", selectedXun)
                        this.setResult(3, intent)
                        this.finish()
                    }
                } else {
                    // On tabs 0 and 2, only "pos" is written. Any "month" or "xun" extras the
                    // screen was started with remain in the returned intent.
                    intent.putExtra("pos", tabPos)
                    this.setResult(3, intent)
                    this.finish()
                }

            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Going back through the home button finishes without setResult, so the caller gets
            // the default cancelled result.
            android.R.id.home -> {
                finish()
            }
        }
        return true
    }

    /**
     * Always builds exactly five months in total. Each month gets three xun entries, built with
     * DateItemSelectBean(true, false), and none of them starts selected.
     */
    private fun initData() {
        val currentMonth = calendar.get(Calendar.MONTH) + 1
        // Number of months after the current one in this year. For example, month 10 gives 2.
        val itemLeft = 12 - currentMonth
        // Fewer than four months remain, so the window spills into next year. Month 10 gives this
        // year 10, 11, 12 and next year 1, 2.
        if (itemLeft < 4) {
            val itemDateBeans = ArrayList<DateItemBean>()
            for (i in 0..itemLeft) {
                val dateItemSelectBeans = ArrayList<DateItemSelectBean>()
                for (j in 0..2) {
                    dateItemSelectBeans.add(DateItemSelectBean(true, false))
                }
                itemDateBeans.add(DateItemBean(currentMonth + i, dateItemSelectBeans))
            }
            dateBeans.add(DateBean(currentYear, itemDateBeans))

            val itemDateBeansYearAfter = ArrayList<DateItemBean>()
            // The range 0..3 - itemLeft yields 4 - itemLeft months. Added to the itemLeft + 1
            // months in this year, that makes five.
            for (i in 0..3 - itemLeft) {
                val dateItemSelectBeans = ArrayList<DateItemSelectBean>()
                for (j in 0..2) {
                    dateItemSelectBeans.add(DateItemSelectBean(true, false))
                }
                itemDateBeansYearAfter.add(DateItemBean(1 + i, dateItemSelectBeans))
            }
            dateBeans.add(DateBean(currentYear + 1, itemDateBeansYearAfter))
        } else {
            val itemDateBeans = ArrayList<DateItemBean>()
            // This branch runs only when currentMonth is 8 or less, so currentMonth + 4 never goes
            // past 12.
            for (i in 0..4) {
                val dateItemSelectBeans = ArrayList<DateItemSelectBean>()
                for (j in 0..2) {
                    dateItemSelectBeans.add(DateItemSelectBean(true, false))
                }
                itemDateBeans.add(DateItemBean(currentMonth + i, dateItemSelectBeans))
            }
            dateBeans.add(DateBean(currentYear, itemDateBeans))
        }

        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        // Parts of the current month that have started are disabled, always on
        // dateBeans[0].months[0], the current month. On day 15, only the early part is disabled;
        // on day 25, both early and middle are.
        if (currentDay in 11..20) {
            // 本月上旬不可选
            dateBeans[0].months[0].item[0].clickable = false
        } else if (currentDay in 21..31) {
            // 本月上中旬不可选
            dateBeans[0].months[0].item[0].clickable = false
            dateBeans[0].months[0].item[1].clickable = false
        }
    }
}
