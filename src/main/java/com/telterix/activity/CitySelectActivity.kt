/*
 * Shows a three-column province, city and district picker whose lists load as a chain: the
 * province list loads the first province's cities, which in turn load that city's districts, and
 * tapping a province or city restarts the chain from that level. The three lists are shared with
 * their adapters and refilled in place, and in each of the province and city columns one item is
 * marked with isSelect. The launch extra pos picks the title, decides whether "national"/"all"
 * entries are prepended, and picks the result code. Tapping a district returns the selected names
 * to the caller and closes the screen.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.adapter.AreaAdapter
import com.telterix.adapter.CityAdapter
import com.telterix.adapter.ProvinceAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.City
import com.telterix.bean.District
import com.telterix.bean.Province
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_city_select.*

class CitySelectActivity : AppCompatActivity() {

    // The adapters hold these same list objects, so refilling them and calling
    // notifyDataSetChanged is how every reload reaches the screen.
    private val provinces = arrayListOf<Province>()
    private val cities = arrayListOf<City>()
    private val districts = arrayListOf<District>()

    // pos identifies the calling screen; pos1 only matters when pos is 0, where it chooses the
    // buying or selling title.
    private var pos = 0
    private var pos1 = 0
    private lateinit var provinceAdapter: ProvinceAdapter
    private lateinit var cityAdapter: CityAdapter
    private lateinit var areaAdapter: AreaAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_select)
        initView()
    }

    /**
     * 初始化列表
     */
    private fun initView() {
        tool_citySelect.title = ""
        setSupportActionBar(tool_citySelect)

        // A missing extra reads as 0, which selects the pos 0 title, the prepended placeholders
        // and result code 2.
        pos = intent.getIntExtra("pos", 0)
        pos1 = intent.getIntExtra("pos1", 0)

        // A pos outside 0..3 leaves the title as it is in the layout.
        when (pos) {
            0 -> {
                if (pos1 == 0)
                    tv_title.text = getString(R.string.buying_title)
                else
                    tv_title.text = getString(R.string.selling_title)
            }
            1 -> tv_title.text = getString(R.string.citySelect_areaTitle)
            2 -> tv_title.text = getString(R.string.citySelect_send)
            3 -> tv_title.text = getString(R.string.joinGift_selectArea)
        }

        rv_province.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Clears the previously selected province, marks the tapped one and reloads the city
        // column. For example, tapping row 2 while row 0 is selected sets row 0 false, sets row 2
        // true and calls loadCities(provinces[2].id). The handler expects one province to be
        // selected already, which loadProvinces sets.
        provinceAdapter = ProvinceAdapter(this, provinces) {
            provinces.filter { it.isSelect }[0].isSelect = false
            provinces[it].isSelect = true
            loadCities(provinces[it].id)
            provinceAdapter.notifyDataSetChanged()
        }
        rv_province.adapter = provinceAdapter

        rv_city.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        cityAdapter = CityAdapter(this, cities) {
            cities.filter { it.isSelect }[0].isSelect = false
            cities[it].isSelect = true
            loadDistricts(cities[it].id)
            cityAdapter.notifyDataSetChanged()
        }
        rv_city.adapter = cityAdapter

        rv_area.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        areaAdapter = AreaAdapter(this, districts) {
            // The province and city are read from their isSelect flags rather than from click
            // positions, so the names returned match the highlighted rows.
            val province = provinces.filter { it.isSelect }[0]
            val city = cities.filter { it.isSelect }[0]
            intent.putExtra("province", province.name)
            intent.putExtra("city", city.name)
            intent.putExtra("district", districts[it].name)

            // result code depends on the calling screen (pos)
            when (pos) {
                0 ->setResult(2,intent)
                1 ->setResult(5, intent)
                2 ->setResult(4, intent)
                3 ->setResult(1, intent)
            }
            // The caller receives the launching intent with the three name extras added; for a pos
            // outside 0..3 no result code is set before closing.
            finish()
        }
        rv_area.adapter = areaAdapter

        loadProvinces()
    }

    /**
     * 加载省列表
     */
    private fun loadProvinces() {
        // The token is read from shared preferences under the key from getToken, defaulting to an
        // empty string. Binding to ON_DESTROY ends the subscription when the activity is
        // destroyed.
        RetrofitUtil.getInstance().api.province(SharedPreferencesUtils.getParam(this,
                SharedPreferencesUtils.getToken(), "") as String)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<List<Province>>(this@CitySelectActivity) {
                    override fun successCallback(result: List<Province>) {
                        // This runs once, from initView, so the results are appended without
                        // clearing first.
                        provinces.addAll(result)
                        // For pos 0 a "national" entry with id -1 goes first; -1 is the value
                        // loadCities checks to skip the request.
                        if (pos == 0) {
                            val province = Province()
                            province.name = getString(R.string.citySelect_national)
                            province.id = -1
                            provinces.add(0, province)
                        }
                        // With pos 0 this is the national entry, so the city and district columns
                        // each become a single local "all" item without any network call.
                        loadCities(provinces[0].id)
                        provinces[0].isSelect = true
                        provinceAdapter.notifyDataSetChanged()
                    }
                })
    }

    /**
     * 加载城市列表
     */
    private fun loadCities(proId: Int) {
        // Id -1 comes from the "national" entry and builds a one-item "all" list locally.
        if (proId == -1) {
            cities.clear()
            val city = City()
            city.name = getString(R.string.citySelect_all)
            city.id = -1
            cities.add(0, city)
            loadDistricts(cities[0].id)
            cities[0].isSelect = true
            cityAdapter.notifyDataSetChanged()
        } else {
            RetrofitUtil.getInstance().api.city(SharedPreferencesUtils.getParam(this,
                    SharedPreferencesUtils.getToken(), "") as String, proId)
                    .compose(RxSchedulers.switchThread())
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .subscribe(object : HandleResponseUtils<List<City>>(this@CitySelectActivity) {
                        // Clearing first makes a province switch replace the old cities. The first
                        // city is then auto-selected and its districts loaded, continuing the
                        // cascade.
                        override fun successCallback(result: List<City>) {
                            cities.clear()
                            cities.addAll(result)
                            if (pos == 0) {
                                val city = City()
                                city.name = getString(R.string.citySelect_all)
                                city.id = -1
                                cities.add(0, city)
                            }
                            loadDistricts(cities[0].id)
                            cities[0].isSelect = true
                            cityAdapter.notifyDataSetChanged()
                        }
                    })
        }
    }

    /**
     * 加载区列表
     */
    private fun loadDistricts(cityId: Int) {
        // City id -1 yields a single local "all" district, whose id is left at the District
        // default.
        if (cityId == -1) {
            districts.clear()
            val district = District()
            district.name = getString(R.string.citySelect_all)
            districts.add(0, district)
            areaAdapter.notifyDataSetChanged()
        } else {
            RetrofitUtil.getInstance().api.district(SharedPreferencesUtils.getParam(this,
                    SharedPreferencesUtils.getToken(), "") as String, cityId)
                    .compose(RxSchedulers.switchThread())
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .subscribe(object : HandleResponseUtils<List<District>>(this@CitySelectActivity) {
                        override fun successCallback(result: List<District>) {
                            districts.clear()
                            districts.addAll(result)

                            // As in the other columns, pos 0 adds an "all" entry at the top.
                            if (pos == 0) {
                                val district = District()
                                district.name = getString(R.string.citySelect_all)
                                districts.add(0, district)
                            }
                            areaAdapter.notifyDataSetChanged()
                        }
                    })
        }
    }

    // Every item is reported as handled; only the home button closes the screen, and it sets no
    // result.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) finish()
        return true
    }
}
