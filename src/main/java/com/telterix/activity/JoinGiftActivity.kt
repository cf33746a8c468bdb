/*
 * Collects a receiver, phone, region and street address and submits them as a gift claim for the
 * "no" extra. The region comes back from CitySelectActivity through onActivityResult into the
 * three region fields, which submit reads together with the edit texts. A successful submission
 * shows a toast and closes the screen.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.Toast
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_join_gift.*

/**
 * 领取加盟赠品：填写收货信息
 */
class JoinGiftActivity : AppCompatActivity() {

    // Empty until a region is chosen; submit treats an empty province as no region selected.
    private var province = ""
    private var city = ""
    private var district = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_gift)
        tool_joinGift.title = ""
        setSupportActionBar(tool_joinGift)
        tv_area.setOnClickListener {
            // Result code 1 with province, city and district extras is the only reply
            // onActivityResult accepts.
            startActivityForResult(Intent(this, CitySelectActivity::class.java).putExtra("pos", 3), 0)
        }
        tv_submit.setOnClickListener { submit() }
    }

    private fun submit() {
        // Only province is checked among the region parts, so an empty city or district is sent as
        // an empty string.
        if (edit_receiver.text.isEmpty() || edit_contact.text.isEmpty() || province.isEmpty() || edit_address.text.isEmpty()) {
            Toast.makeText(this, R.string.joinGift_incomplete, Toast.LENGTH_SHORT).show()
            return
        }
        RetrofitUtil.getInstance().api.gift(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String,
                intent.getStringExtra("no"), province, city, district, edit_address.text.toString(),
                edit_contact.text.toString(), edit_receiver.text.toString())
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(this) {
                    override fun successCallback() {
                        Toast.makeText(this@JoinGiftActivity, R.string.joinGift_success, Toast.LENGTH_SHORT).show()
                        finish()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, or no data, keeps the earlier region; a missing extra becomes an
        // empty string, so a province without city or district shows as the province followed by
        // two spaces.
        if (resultCode == 1 && data != null) {
            province = data.getStringExtra("province") ?: ""
            city = data.getStringExtra("city") ?: ""
            district = data.getStringExtra("district") ?: ""
            tv_area.text = "$province $city $district"
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }
}
