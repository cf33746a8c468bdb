/*
 * Shows a vertical list of price unit names and returns the tapped name to the screen that opened
 * it. The "pos" extra picks which list to show. `init` fills `unitNames` before building the
 * adapter, since the adapter is given that same list. The click callback writes the chosen name
 * into the launching intent, sets a result code matching the list type, then finishes.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import com.telterix.R
import com.telterix.adapter.PriceUnitSelectAdapter
import com.telterix.views.MyItemDecoration
import kotlinx.android.synthetic.main.activity_price_unit_select.*

class PriceUnitSelectActivity : AppCompatActivity() {

    // Read from the "pos" extra. Value 0 gives the nine-entry list and value 1 the five-entry
    // list.
    private var unitType: Int = 0
    private val unitNames = ArrayList<String>()
    private lateinit var adapter: PriceUnitSelectAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_price_unit_select)
        init()
    }

    private fun init() {
        tool_priceUnitSelect.title = ""
        setSupportActionBar(tool_priceUnitSelect)

        // A missing extra defaults to 0, so the full list is shown. Any value other than 0 or 1
        // leaves `unitNames` empty and the list blank.
        unitType = intent.getIntExtra("pos", 0)
        if (unitType == 0) {
            unitNames.add(getString(R.string.sellPrice_jin))
            unitNames.add(getString(R.string.sellPrice_kg))
            unitNames.add(getString(R.string.sellPrice_box))
            unitNames.add(getString(R.string.sellPrice_pieces))
            unitNames.add(getString(R.string.sellPrice_package))
            unitNames.add(getString(R.string.sellPrice_bag))
            unitNames.add(getString(R.string.sellPrice_kilogram))
            unitNames.add(getString(R.string.sellPrice_ge))
            unitNames.add(getString(R.string.sellPrice_he))
        } else if (unitType == 1) {
            unitNames.add(getString(R.string.sellPrice_box))
            unitNames.add(getString(R.string.sellPrice_pieces))
            unitNames.add(getString(R.string.sellPrice_package))
            unitNames.add(getString(R.string.sellPrice_bag))
            unitNames.add(getString(R.string.sellPrice_he))
        }

        rv_priceUnit.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_priceUnit.addItemDecoration(MyItemDecoration())
        // The callback reuses the activity's own launching intent as result data, so its original
        // extras go back together with "unit". For example, tapping row 0 with type 1 returns the
        // box string under "unit" with result code 2.
        adapter = PriceUnitSelectAdapter(this, unitNames) { pos: Int ->
            intent.putExtra("unit", unitNames[pos])
            if (unitType == 0) {
                setResult(1, intent)
            } else if (unitType == 1) {
                setResult(2, intent)
            }
            finish()
        }
        rv_priceUnit.adapter = adapter
    }

    //监听点击事件
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar back arrow closes the screen without calling `setResult`. This method
        // reports every item as handled.
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }
}
