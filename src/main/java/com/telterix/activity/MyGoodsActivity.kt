/*
 * Pages between two MyGoodsFragment lists in a tabbed pager, each fragment told its list by the
 * "pos" argument.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.telterix.R
import com.telterix.adapter.ViewPageFragmentAdapter
import com.telterix.fragment.MyGoodsFragment
import kotlinx.android.synthetic.main.activity_my_goods.*

class MyGoodsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_goods)
        tool_myGoods.title = ""
        setSupportActionBar(tool_myGoods)
        // Tab 0 lists the goods on sale, tab 1 those taken off the shelf.
        val al = ArrayList<Fragment>()
        // Index i becomes both the fragment's "pos" argument and its pager position, so tab i
        // shows list i.
        for (i in 0..1) {
            val bundle = Bundle()
            bundle.putInt("pos", i)
            val fragment = MyGoodsFragment()
            fragment.arguments = bundle
            al.add(fragment)
        }
        vp_myGoods.adapter = ViewPageFragmentAdapter(supportFragmentManager, al)
        tab_myGoods.setupWithViewPager(vp_myGoods)
        // Titles are set after setupWithViewPager, which builds the tabs from the adapter; the !!
        // holds because the adapter has exactly two pages.
        tab_myGoods.getTabAt(0)!!.setText(R.string.myGoods_on)
        tab_myGoods.getTabAt(1)!!.setText(R.string.myGoods_off)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item is reported as handled; only home closes the screen.
        if (android.R.id.home == item.itemId) finish()
        return true
    }
}
