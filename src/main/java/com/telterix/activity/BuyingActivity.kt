/*
 * Collects a purchase request and publishes it. The screen opens the fruit chooser at once and
 * closes itself if the chooser returns anything but result 1. A chosen fruit gets a selection
 * entry for every specification item; the quality picker edits those entries and publish reads
 * them back. Each picker result updates one field and its text, which show also switches to the
 * filled colour. publish sends the fields together with the selected specification items as JSON
 * and, on success, opens the success screen and closes.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.FruitDTO
import com.telterix.bean.PurchasingDTO
import com.telterix.bean.SpecificationDTO
import com.telterix.bean.SpecificationSelectDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_buying.*

/**
 * 我要买: the purchase request form. The fruit chooser (pos 0) opens first with request 1; the
 * pickers use request 0 and answer by result code: 1 quantity, 2 area, 3 quality, 6 address.
 * A purchase passed as "dto" fills the form.
 */
class BuyingActivity : AppCompatActivity(), View.OnClickListener {
    // Null until the fruit chooser returns, so quality picking and publish do nothing before then.
    private var fruit: FruitDTO? = null
    private var fruitId = 0
    private var name = ""
    private var num: String? = null
    private var numFre: String? = null
    private var require: String? = null
    private var address = ""
    // Null province, city and district mean nationwide; both showArea and publish read them.
    private var province: String? = null
    private var city: String? = null
    private var district: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buying)
        tool_buying.title = getString(R.string.buying_title)
        setSupportActionBar(tool_buying)
        val dto = intent.getSerializableExtra("dto") as PurchasingDTO?
        if (dto != null) {
            num = dto.quantity
            numFre = dto.frequency
            require = dto.requirement
            province = dto.province
            city = dto.city
            district = dto.district
            if (num != null) show(tv_num, "$numFre $num")
            if (!require.isNullOrEmpty()) show(tv_quality, require!!)
            showArea()
        }
        tv_num.setOnClickListener(this)
        tv_quality.setOnClickListener(this)
        tv_area.setOnClickListener(this)
        tv_address.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        startActivityForResult(Intent(this, BuyPostTypeActivity::class.java).putExtra("pos", 0), 1)
    }

    private fun show(tv: TextView, text: String) {
        tv.text = text
        tv.setTextColor(ContextCompat.getColor(this, R.color.color_word1))
    }

    private fun showArea() {
        show(tv_area, if (province == null) getString(R.string.citySelect_national)
        else listOfNotNull(province, city.takeIf { it != province }, district).joinToString(""))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_num -> startActivityForResult(Intent(this, BuyNumActivity::class.java).putExtra("num", num).putExtra("numFre", numFre), 0)
            R.id.tv_quality -> if (fruit != null) startActivityForResult(Intent(this, BuyQualityActivity::class.java).putExtra("fruit", fruit).putExtra("require", require), 0)
            R.id.tv_area -> startActivityForResult(Intent(this, CitySelectActivity::class.java).putExtra("pos", 0).putExtra("pos1", 0), 0)
            R.id.tv_address -> startActivityForResult(Intent(this, AddressActivity::class.java).putExtra("address", address), 0)
            R.id.tv_confirm -> publish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            // Leaving the chooser without picking a fruit closes the whole form.
            if (resultCode != 1) {
                finish()
                return
            }
            fruit = data!!.getSerializableExtra("fruit") as FruitDTO
            fruitId = data.getIntExtra("fruitId", 0)
            name = data.getStringExtra("name")
            tv_type.text = name
            // Every specification item gets its own selection entry, which the quality picker and
            // publish later read.
            fruit!!.specification.forEach { it.selectItems = it.items.map { s -> SpecificationSelectDTO(s) } }
            return
        }
        when (resultCode) {
            1 -> {
                num = data!!.getStringExtra("num")
                numFre = data.getStringExtra("numFre")
                show(tv_num, "$numFre $num")
            }
            2 -> {
                val all = listOf(getString(R.string.citySelect_national), getString(R.string.citySelect_all))
                // The nationwide and all labels become null, so choosing either one widens the
                // area instead of storing the label text.
                province = data!!.getStringExtra("province").takeIf { it !in all }
                city = data.getStringExtra("city").takeIf { it !in all }
                district = data.getStringExtra("district").takeIf { it !in all }
                showArea()
            }
            3 -> {
                fruit = data!!.getSerializableExtra("fruit") as FruitDTO
                require = data.getStringExtra("require")
                // The text lists the selected items, then the free-text requirement; e.g. items
                // Large and Red with the requirement fresh give "Large,Red,fresh".
                val chosen = fruit!!.specification.flatMap { it.selectItems }.filter { it.isSelect }.map { it.content }
                show(tv_quality, (chosen + listOfNotNull(require.takeIf { !it.isNullOrEmpty() })).joinToString(","))
            }
            6 -> {
                // A missing result gives an empty address instead of failing.
                address = data?.getStringExtra("address") ?: ""
                show(tv_address, address)
            }
        }
    }

    private fun publish() {
        val f = fruit ?: return
        // A variety id is sent only when the chosen fruitId differs from the fruit's own id;
        // otherwise it is null.
        val variety = if (fruitId == f.id) null else f.id!!.toString()
        val specification = f.specification.map {
            val spec = SpecificationDTO()
            spec.name = it.name
            spec.required = it.required
            // Only the selected items are sent for each specification, with its name and required
            // flag kept.
            spec.items = it.selectItems.filter { s -> s.isSelect }.map { s -> s.content }
            spec
        }
        val specJson = GsonBuilder().create().toJson(specification)
        // An empty requirement is sent as null, and province, city and district are each passed
        // twice.
        RetrofitUtil.getInstance().api.publishPurchase(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String,
                name, fruitId, variety, if (require.isNullOrEmpty()) null else require, num, null, null, null, address, specJson, numFre,
                province, city, district, province, city, district)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<PurchasingDTO>(this) {
                    override fun successCallback(result: PurchasingDTO) {
                        startActivity(Intent(this@BuyingActivity, BuyPostSuccessActivity::class.java)
                                .putExtra("pos", 0).putExtra("id", result.id!!).putExtra("bonus", result.bonus ?: 0))
                        finish()
                    }
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) finish()
        return true
    }
}
