/*
 * Lists the fruit's specifications with BuyQualityAdapter and gates the next button on the
 * required ones. onItemClick is handed to the adapter as its callback, and init runs the same
 * check once at startup. Next returns the fruit in the launching intent with result code 1, while
 * the back arrow just finishes.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import com.telterix.R
import com.telterix.adapter.BuyQualityAdapter
import com.telterix.bean.FruitDTO
import kotlinx.android.synthetic.main.activity_sell_specification.*

/**
 * Description: 发布出售-水果规格
 */
class SellSpecificationActivity : AppCompatActivity() {

    private val fruit by lazy { intent.getSerializableExtra("fruit") as FruitDTO }
    private lateinit var mQualityAdapter: BuyQualityAdapter
    // Counts specifications whose required string equals "true", then counts how many of those
    // have at least one selected item. For example, 3 required with 2 chosen gives 3 ≠ 2, which
    // disables next. No required specifications gives 0 = 0, which enables it.
    private val onItemClick = {
        if (fruit.specification.filter { it.required == "true" }.size == (fruit.specification.filter { it.required == "true" }.map {
                it.selectItems.filter {
                    it.isSelect
                }
            }.filter { it.isNotEmpty() }.size)) {
            tv_next.isEnabled = true
            tv_next.setBackgroundResource(R.drawable.login_btn_bg)
        } else {
            tv_next.isEnabled = false
            tv_next.setBackgroundResource(R.drawable.find_password_btn_default_bg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_specification)

        init()
    }

    private fun init() {

        tool_sellSpecification.title = ""
        setSupportActionBar(tool_sellSpecification)

        rv_sellSpecification.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mQualityAdapter = BuyQualityAdapter(this, fruit.specification, onItemClick)
        rv_sellSpecification.adapter = mQualityAdapter

        // This reuses the incoming intent, so the caller gets back the same "fruit" key with this
        // instance.
        tv_next.setOnClickListener {
            intent.putExtra("fruit", fruit)
            setResult(1, intent)
            finish()
        }

        //必填规格均已选中时下一步按钮可用
        if (fruit.specification.filter { it.required == "true" }.size == (fruit.specification.filter { it.required == "true" }.map {
                it.selectItems.filter {
                    it.isSelect
                }
            }.filter { it.isNotEmpty() }.size)) {
            tv_next.isEnabled = true
            tv_next.setBackgroundResource(R.drawable.login_btn_bg)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Returning true for every item consumes the ones that are not home without doing
            // anything.
            android.R.id.home -> finish()
        }
        return true
    }
}
