/*
 * Loads the fruit catalogue and shows it as a grouped list: a group of hot fruits first when the
 * server returns any, then a group of all fruits. Tapping a fruit stores it in fruit and adds the
 * variety fragment on top, on the back stack, so backFruit or the back key returns to the list.
 * The toolbar title follows the "pos" extra.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.adapter.TypeSelectListAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.FruitDTO
import com.telterix.bean.FruitSortDTO
import com.telterix.bean.FruitTypeDTO
import com.telterix.fragment.BuyPostTypeSelectFragment
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_buy_post_type.*

/**
 * The fruit list ("pos" 0 buying, 1 selling); a fruit opens BuyPostTypeSelectFragment for its
 * variety, which returns result 1 with "fruitId", "name" and "fruit".
 */
class BuyPostTypeActivity : AppCompatActivity() {
    // Set before the fragment is added, so the tapped fruit is in place by the time the fragment
    // starts.
    var fruit: FruitDTO? = null
    // Public and read lazily; 0 selects the buying title and any other value the selling one.
    val pos by lazy { intent.getIntExtra("pos", 0) }
    private val groups = arrayListOf<FruitSortDTO>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_post_type)
        tool_buyPostType.title = getString(if (pos == 0) R.string.buying_title else R.string.selling_title)
        setSupportActionBar(tool_buyPostType)
        rv_fruit.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_fruit.adapter = TypeSelectListAdapter(this, groups) { g, i ->
            fruit = groups[g].fruits[i]
            supportFragmentManager.beginTransaction().add(R.id.frame_type, BuyPostTypeSelectFragment()).addToBackStack(null).commit()
        }
        RetrofitUtil.getInstance().api.fruit(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<FruitTypeDTO>(this) {
                    override fun successCallback(result: FruitTypeDTO) {
                        // Without hot fruits only the all group is added, so the all group moves
                        // from index 1 to index 0.
                        if (result.hottings.isNotEmpty()) groups.add(FruitSortDTO(getString(R.string.buyPostFruit_used), result.hottings))
                        groups.add(FruitSortDTO(getString(R.string.buyPostType_all), result.dtos))
                        rv_fruit.adapter!!.notifyDataSetChanged()
                    }
                })
    }

    fun backFruit() {
        supportFragmentManager.popBackStack()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) finish()
        return true
    }
}
