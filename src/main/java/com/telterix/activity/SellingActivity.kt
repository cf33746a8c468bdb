/*
 * Routes the sell flow without a layout of its own: it starts the chooser or the form, then
 * finishes once the form returns.
 */
package com.telterix.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.telterix.bean.SupplyDTO

/**
 * 我要卖: the fruit chooser (pos 1), then SellPostDetailActivity. A supply passed as "dto" skips the
 * chooser and starts the form with its fruit and title.
 */
class SellingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dto = intent.getSerializableExtra("dto") as SupplyDTO?
        val fruit = dto?.fruit
        // A supply without a fruit is treated like no supply and starts from the chooser.
        // Otherwise fruitId is the fruit's parent id when it has one, or its own id.
        if (fruit == null) startActivityForResult(Intent(this, BuyPostTypeActivity::class.java).putExtra("pos", 1), 0)
        else startActivityForResult(Intent(this, SellPostDetailActivity::class.java).putExtra("fruit", fruit)
                .putExtra("fruitId", fruit.parent ?: fruit.id).putExtra("name", dto.title), 0)
    }

    /**
     * Result 1 forwards all of the chooser's extras to the form, and that branch assumes data is
     * present. Any other code, whatever request it answers, ends this activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1 the chooser's fruit; 9 left the form, 10 published, 0 chooser cancelled
        if (resultCode == 1) startActivityForResult(Intent(this, SellPostDetailActivity::class.java).putExtras(data!!), 0)
        else finish()
    }
}
