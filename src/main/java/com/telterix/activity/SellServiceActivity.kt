/*
 * Shows the fruit's service entries in a vertical list through SellServiceAdapter. Tapping next
 * puts the fruit back into the launching intent and returns it with result code 5. The back arrow
 * closes the screen without setting a result.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import com.telterix.R
import com.telterix.adapter.SellServiceAdapter
import com.telterix.bean.FruitDTO
import kotlinx.android.synthetic.main.activity_sell_service.*

/**
 * Description: 发布出售-服务
 */
class SellServiceActivity : AppCompatActivity() {

    // Read lazily on first use, which is in init after setContentView. A missing extra, or one
    // that is not a FruitDTO, makes this cast throw.
    private val fruit by lazy { intent.getSerializableExtra("fruit") as FruitDTO }
    private lateinit var mSellServiceAdapter: SellServiceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_service)

        init()
    }

    private fun init() {

        tool_sellService.title = ""
        setSupportActionBar(tool_sellService)

        rv_sellService.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mSellServiceAdapter = SellServiceAdapter(this, fruit.service)
        rv_sellService.adapter = mSellServiceAdapter

        tv_next.setOnClickListener {
            // This reuses the intent that delivered the fruit and overwrites its "fruit" extra
            // with this instance.
            intent.putExtra("fruit", fruit)
            setResult(5, intent)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Every menu item returns true, so items other than home are consumed without doing
            // anything.
            android.R.id.home -> finish()
        }
        return true
    }
}
