/*
 * Shows two MyPurchaseFragment lists in a ViewPager linked to a TabLayout, with each fragment's
 * "pos" argument choosing its list.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.telterix.R
import com.telterix.adapter.ViewPageFragmentAdapter
import com.telterix.fragment.MyPurchaseFragment
import kotlinx.android.synthetic.main.activity_my_purchase.*

class MyPurchaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_purchase)
        tool_myPurchase.title = ""
        setSupportActionBar(tool_myPurchase)
        // Tab 0 lists the open purchases, tab 1 the ended ones.
        val al = ArrayList<Fragment>()
        // Fragment i receives pos i and sits at pager page i.
        for (i in 0..1) {
            val bundle = Bundle()
            bundle.putInt("pos", i)
            val fragment = MyPurchaseFragment()
            fragment.arguments = bundle
            al.add(fragment)
        }
        vp_myPurchase.adapter = ViewPageFragmentAdapter(supportFragmentManager, al)
        tab_myPurchase.setupWithViewPager(vp_myPurchase)
        // setupWithViewPager has already created one tab per page, so both getTabAt calls find a
        // tab and these labels replace any adapter titles.
        tab_myPurchase.getTabAt(0)!!.setText(R.string.myPurchase_on)
        tab_myPurchase.getTabAt(1)!!.setText(R.string.myPurchase_off)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true for every item, though only home acts.
        if (android.R.id.home == item.itemId) finish()
        return true
    }
}
