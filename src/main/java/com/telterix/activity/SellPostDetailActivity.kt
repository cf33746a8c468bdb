/*
 * Lets a seller fill in a supply listing for one fruit variety and then spend coins to publish it.
 * Each field comes from a child screen: onClick starts every child with request code 0, and
 * onActivityResult tells the results apart by result code. It then copies the returned values into
 * fields and labels and checks again whether the confirm button may be enabled. Chosen photo paths
 * live in al, which the picture adapter shows and the gallery config lists. Publishing runs as a
 * fixed chain: balance check, cost dialog, upload token, compress and upload each photo, count the
 * uploads in mHandler, then publishSupply sends every field to the server.
 */
package com.telterix.activity

import android.Manifest
import android.app.AlertDialog
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.qiniu.android.common.AutoZone
import com.qiniu.android.common.FixedZone
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.adapter.PicAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.AccountDTO
import com.telterix.bean.FruitDTO
import com.telterix.bean.QiNiuToken
import com.telterix.bean.ServiceDTO
import com.telterix.bean.ServiceSelectDTO
import com.telterix.bean.SpecificationDTO
import com.telterix.bean.SpecificationSelectDTO
import com.telterix.bean.SupplyDTO
import com.telterix.utils.GlideImageLoader
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yancy.gallerypick.config.GalleryConfig
import com.yancy.gallerypick.config.GalleryPick
import com.yancy.gallerypick.inter.IHandlerCallBack

import kotlinx.android.synthetic.main.activity_sell_post_detail.*

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import java.io.File
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

/**
 * Registers itself as the click listener for every tappable field, so all taps meet in the single
 * onClick below.
 */
class SellPostDetailActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var galleryConfig: GalleryConfig
    private lateinit var iHandlerCallBack: IHandlerCallBack
    private lateinit var mPicAdapter: PicAdapter
    /**
     * Paths of the chosen photos. The same list object goes to PicAdapter, so clearing and
     * refilling it and then calling notifyDataSetChanged updates the grid without a new adapter.
     */
    private val al = ArrayList<String>()
    /**
     * Replaced as a whole when the specification or service screen returns, since those screens
     * get a serialized copy and send back their own. Selection state lives in the selectItems
     * wrappers built in initView.
     */
    private lateinit var fruit: FruitDTO
    /**
     * Stays null until loadAccount succeeds, and while it is null the confirm tap does nothing.
     */
    private var accountDTO: AccountDTO? = null
    /**
     * Supply time mode as returned by the date screen: 0, 1 or 2. Only mode 1 uses dateMonth and
     * dateXun, and publishSupply sends this value plus one.
     */
    private var datePos = 0
    /**
     * Month number compared with Calendar.MONTH + 1, so it is on the same 1 to 12 scale as the
     * current month.
     */
    private var dateMonth = 0
    /**
     * 0, 1 or 2, mapped to the early, mid-term and late strings when the label and the request are
     * built.
     */
    private var dateXun = 0
    private lateinit var uploadManager: UploadManager
    /**
     * Count of uploads reported OK in the current publish round. postImg resets it to 0 before
     * starting.
     */
    private var picNum = 0
    /**
     * Public URLs, token domain plus key, added as each compression finishes. Their order
     * therefore follows completion order, and publishSupply takes index 0 as the cover image.
     */
    private val alSubmit = ArrayList<String>()
    /**
     * Id passed in by the intent. publishSupply compares it with fruit.id to decide whether a
     * variety id is sent.
     */
    private var fruitId = 0
    private var address = ""
    private var province = ""
    private var city = ""
    private var area = ""
    /**
     * priceFirst and priceSecond form the first price group, shown in ll_wholesalePrice with
     * priceFirstUnit. priceThird and priceForth form the second group, shown in ll_a_sale with
     * priceSecondUnit. An empty string means not filled in.
     */
    private var priceFirst = ""
    private var priceSecond = ""
    private var priceThird = ""
    private var priceForth = ""
    private var priceFirstUnit = ""
    private var priceSecondUnit = ""
    private var features = ""

    // 每张图片上传成功后计数，全部上传完成后发布；一张压缩或上传失败（1）则不发布并提示
    private val mHandler = object : Handler() {
        // A Handler built with no Looper binds to the thread that creates the activity. The
        // counting and publishSupply therefore run on that thread, whichever thread the upload or
        // compression callbacks send from.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    picNum = picNum + 1
                    // With three photos, publishing starts on the third OK message. A failure
                    // message is not counted, so in that round the count stays below al.size and
                    // publishSupply is never reached.
                    if (al.size == picNum) {
                        publishSupply()
                    }
                }
                1 -> Toast.makeText(this@SellPostDetailActivity, R.string.sellPostDetail_picFail, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_post_detail)
        initView()
    }

    private fun initView() {
        tool_sellPostDetail.setTitle("")
        setSupportActionBar(tool_sellPostDetail)

        // The intent must carry a FruitDTO under "fruit". The cast throws if it is missing.
        fruit = intent.getSerializableExtra("fruit") as FruitDTO
        fruitId = intent.getIntExtra("fruitId", 0)
        // Wraps every raw service item in a selectable wrapper. Child screens mark choices on
        // these wrappers, and the labels and publishSupply read isSelect from them.
        fruit.service.forEach {
            val tempList = ArrayList<ServiceSelectDTO>()
            for (temp in it.items) {
                tempList.add(ServiceSelectDTO(temp))
            }
            it.selectItems = tempList
        }
        // Same wrapping for specification items. Required groups among them gate the confirm
        // button.
        fruit.specification.forEach {
            val tempList = ArrayList<SpecificationSelectDTO>()
            for (temp in it.items) {
                tempList.add(SpecificationSelectDTO(temp))
            }
            it.selectItems = tempList
        }
        val name = intent.getStringExtra("name")
        tv_type.text = name
        tv_title.text = name

        // A five-column grid that refuses vertical scrolling, so the photo grid does not scroll on
        // its own inside the page.
        rv_pic.layoutManager = object : GridLayoutManager(this, 5) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // onPicItemClick is a property declared further down. It is read here only after
        // construction, so its initializer has already run.
        mPicAdapter = PicAdapter(this, al, onPicItemClick)
        rv_pic.adapter = mPicAdapter

        tv_type.setOnClickListener(this)
        tv_specification.setOnClickListener(this)
        tv_price.setOnClickListener(this)
        tv_time.setOnClickListener(this)
        tv_area.setOnClickListener(this)
        tv_address.setOnClickListener(this)
        ll_noPic.setOnClickListener(this)
        tv_title.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        tv_features.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        ll_priceHaveContent.setOnClickListener(this)

        // Must come before the builder below: iHandlerCallBack is lateinit, and reading it first
        // would throw UninitializedPropertyAccessException.
        initGallery()
        // Lets the user pick up to 9 photos with no cropping, and starts from the photos already
        // in al.
        galleryConfig = GalleryConfig.Builder()
                .imageLoader(GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .provider("com.telterix.fileprovider")
                .pathList(al)
                .multiSelect(true)
                .multiSelect(true, 9)
                .crop(false)
                .crop(false, 1f, 1f, 500, 500)
                .isShowCamera(true)
                .filePath("/telterix/Pictures")
                .build()

        // Uploads go in chunks of 1024 * 256 = 262144 bytes once a file passes 1024 * 512 = 524288
        // bytes. Connect and response timeouts are 10 and 60 seconds. If the system property
        // telterix.upload is set, its value becomes the single host of a fixed zone and HTTPS is
        // turned off; otherwise the SDK picks the zone and uses HTTPS.
        val config = Configuration.Builder()
                .chunkSize(1024 * 256)
                .putThreshhold(1024 * 512)
                .connectTimeout(10)
                .responseTimeout(60)
                .zone(System.getProperty("telterix.upload")?.let { FixedZone(arrayOf(it)) } ?: AutoZone.autoZone)
                .useHttps(System.getProperty("telterix.upload") == null)
                .build()

        uploadManager = UploadManager(config)
    }

    /**
     * Every child screen is started with request code 0. Which screen answered is known only from
     * the result code it sets, so that code must stay in step with the cases in onActivityResult.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_title -> {
                val intent = Intent(this, SellTitleActivity::class.java)
                intent.putExtra("title", tv_title.text.toString())
                startActivityForResult(intent, 0)
            }
            // The current prices and units go along so the price screen opens with what was
            // entered before.
            R.id.ll_priceHaveContent, R.id.tv_price -> {
                val intent = Intent(this, SellPriceActivity::class.java)
                intent.putExtra("first", priceFirst)
                intent.putExtra("second", priceSecond)
                intent.putExtra("third", priceThird)
                intent.putExtra("forth", priceForth)
                intent.putExtra("firstUnit", priceFirstUnit)
                intent.putExtra("secondUnit", priceSecondUnit)
                startActivityForResult(intent, 0)
            }
            // The previous choice goes along so the date screen can show it again.
            R.id.tv_time -> {
                val intent = Intent(this, SellDateSelectActivity::class.java)
                intent.putExtra("pos", datePos)
                intent.putExtra("month", dateMonth)
                intent.putExtra("xun", dateXun)
                startActivityForResult(intent, 0)
            }
            R.id.tv_area -> {
                val intent = Intent(this, CitySelectActivity::class.java)
                intent.putExtra("pos", 2)
                startActivityForResult(intent, 0)
            }
            R.id.tv_specification -> {
                val intent = Intent(this, SellSpecificationActivity::class.java)
                intent.putExtra("fruit", fruit)
                startActivityForResult(intent, 0)
            }
            R.id.tv_address -> {
                val intent = Intent(this, AddressActivity::class.java)
                intent.putExtra("address", address)
                startActivityForResult(intent, 0)
            }
            R.id.tv_service -> {
                val intent = Intent(this, SellServiceActivity::class.java)
                intent.putExtra("fruit", fruit)
                startActivityForResult(intent, 0)
            }
            R.id.tv_features -> {
                val intent = Intent(this, GoodsFeaturesActivity::class.java)
                intent.putExtra("features", features)
                startActivityForResult(intent, 0)
            }
            R.id.ll_noPic -> {
                startAlbum()
            }
            R.id.tv_type -> {
            }
            // The button is enabled only after the completeness check passes. If the balance
            // equals the cost it counts as enough: coin 5 with publishSupplyCoin 5 opens the
            // confirm dialog, and coin 4 opens the recharge prompt.
            R.id.tv_confirm -> {
                if (accountDTO != null) {
                    if (accountDTO!!.coin >= accountDTO!!.publishSupplyCoin) {
                        showEnoughDialog()
                    } else {
                        showNotEnoughDialog()
                    }
                }
            }
        }
    }

    /**
     * requestCode is ignored because every child uses 0. Result codes 1 to 9 pick the field, and
     * any other code, such as a cancel, only reruns the check at the end.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            1 -> {
                // data!! throws if a child returns code 1 without an intent.
                fruit = data!!.getSerializableExtra("fruit") as FruitDTO
                // Joins every selected item across all groups with commas. Size with Large and
                // Small selected plus Color with Red selected gives "Large,Small,Red".
                tv_specification.text = fruit.specification.flatMap { it.selectItems }.filter { it.isSelect }
                        .map { it.content }.joinToString(",")
                tv_specification.setTextColor(ContextCompat.getColor(this, R.color.color_word1))
            }
            2 -> {
                priceFirstUnit = data?.getStringExtra("firstUnit") ?: ""
                priceSecondUnit = data?.getStringExtra("secondUnit") ?: ""
                priceFirst = data?.getStringExtra("first") ?: ""
                priceSecond = data?.getStringExtra("second") ?: ""
                priceThird = data?.getStringExtra("third") ?: ""
                priceForth = data?.getStringExtra("forth") ?: ""
                // With all four prices empty, the placeholder text view shows again and the
                // filled-in block hides.
                if (priceFirst.isEmpty() && priceSecond.isEmpty() && priceThird.isEmpty() && priceForth.isEmpty()) {
                    tv_price.visibility = View.VISIBLE
                    ll_priceHaveContent.visibility = View.GONE
                } else {
                    tv_price.visibility = View.GONE
                    ll_priceHaveContent.visibility = View.VISIBLE
                    if (priceFirst.isEmpty() && priceSecond.isEmpty()) {
                        ll_wholesalePrice.visibility = View.GONE
                    } else {
                        ll_wholesalePrice.visibility = View.VISIBLE
                        // Each group shows only the parts that are present. For example, first "5"
                        // with second empty shows only "5" followed by the sellPrice_yuan text
                        // formatted with priceFirstUnit.
                        if (priceFirst.isEmpty()) {
                            tv_wholesalePrice.text = priceSecond + getString(R.string.sellPrice_pi, priceFirstUnit)
                        } else if (priceSecond.isEmpty()) {
                            tv_wholesalePrice.text = priceFirst + getString(R.string.sellPrice_yuan, priceFirstUnit)
                        } else {
                            tv_wholesalePrice.text = priceFirst + getString(R.string.sellPrice_yuan, priceFirstUnit) + "，" + priceSecond + getString(R.string.sellPrice_pi, priceFirstUnit)
                        }
                    }

                    // The second group follows the same three cases, using priceSecondUnit and the
                    // sellPrice_jinUnit text for the fourth value.
                    if (priceThird.isEmpty() && priceForth.isEmpty()) {
                        ll_a_sale.visibility = View.GONE
                    } else {
                        ll_a_sale.visibility = View.VISIBLE
                        if (priceThird.isEmpty()) {
                            tv_a_sale.text = priceForth + getString(R.string.sellPrice_jinUnit, priceSecondUnit)
                        } else if (priceForth.isEmpty()) {
                            tv_a_sale.text = priceThird + getString(R.string.sellPrice_yuan, priceSecondUnit)
                        } else {
                            tv_a_sale.text = priceThird + getString(R.string.sellPrice_yuan, priceSecondUnit) + "，" + priceForth + getString(R.string.sellPrice_jinUnit, priceSecondUnit)
                        }
                    }
                }
            }
            3 -> {
                datePos = data?.getIntExtra("pos", 0) ?: 0
                when (datePos) {
                    0 -> tv_time.text = getString(R.string.sellDateSelect_availableNow)
                    // A month earlier than the current one is taken as next year, and the label
                    // then includes the year. In month 11, choosing 3 gives next year's label,
                    // while choosing 11 or 12 gives a month-only label.
                    1 -> {
                        dateMonth = data?.getIntExtra("month", 0) ?: 0
                        dateXun = data?.getIntExtra("xun", 0) ?: 0
                        val calendar = Calendar.getInstance()
                        val currentMonth = calendar.get(Calendar.MONTH) + 1
                        val xunStr = when (dateXun) {
                            0 -> getString(R.string.sellDateSelect_early)
                            1 -> getString(R.string.sellDateSelect_midTerm)
                            2 -> getString(R.string.sellDateSelect_late)
                            else -> ""
                        }
                        // publishSupply applies the same month comparison when it builds dateStr,
                        // so the label and the request agree on the year.
                        if (dateMonth < currentMonth) {
                            tv_time.text = getString(R.string.sellDateSelect_comingSoonTime,
                                    getString(R.string.sellDateSelect_year, calendar.get(Calendar.YEAR) + 1) + getString(R.string.sellDateSelect_month, dateMonth) + xunStr)
                        } else {
                            tv_time.text = getString(R.string.sellDateSelect_comingSoonTime,
                                    getString(R.string.sellDateSelect_month, dateMonth) + xunStr)
                        }
                    }
                    2 -> tv_time.text = getString(R.string.sellDateSelect_unsalable)
                }
                tv_time.setTextColor(ContextCompat.getColor(this, R.color.color_word1))
            }
            4 -> {
                // data!! and getStringExtra assume the city screen always returns all three keys
                // with result 4.
                province = data!!.getStringExtra("province")
                city = data.getStringExtra("city")
                area = data.getStringExtra("district")
                // When province and city are the same text, the city is left out: province "X",
                // city "X", district "Y" shows "XY".
                if (province == city) {
                    tv_area.text = province + area
                } else {
                    tv_area.text = province + city + area
                }
                tv_area.setTextColor(ContextCompat.getColor(this, R.color.color_word1))
            }
            5 -> {
                fruit = data!!.getSerializableExtra("fruit") as FruitDTO
                // The service field is optional. With nothing selected, the hint text and the hint
                // colour come back.
                val list = fruit.service.flatMap { it.selectItems }.filter { it.isSelect }.map { it.content }
                if (list.isEmpty()) {
                    tv_service.text = getString(R.string.sellPostDetail_serviceHint)
                    tv_service.setTextColor(ContextCompat.getColor(this, R.color.color_word3))
                } else {
                    tv_service.text = list.joinToString(",")
                    tv_service.setTextColor(ContextCompat.getColor(this, R.color.color_word1))
                }
            }
            6 -> {
                // An empty or missing address clears the field, which keeps the confirm button
                // disabled.
                if (data?.getStringExtra("address").isNullOrEmpty()) {
                    address = ""
                    tv_address.text = getString(R.string.buyPostDetail_addressHint)
                    tv_address.setTextColor(ContextCompat.getColor(this, R.color.color_word3))
                } else {
                    address = data?.getStringExtra("address") ?: ""
                    tv_address.text = data?.getStringExtra("address") ?: ""
                    tv_address.setTextColor(ContextCompat.getColor(this, R.color.color_word1))
                }
            }
            7 -> {
                // Features are optional. An empty value restores the hint, and publishSupply then
                // sends null.
                if (data?.getStringExtra("features").isNullOrEmpty()) {
                    features = ""
                    tv_features.text = getString(R.string.sellPostDetail_featuresHint)
                    tv_features.setTextColor(ContextCompat.getColor(this, R.color.color_word3))
                } else {
                    features = data?.getStringExtra("features") ?: ""
                    tv_features.text = data?.getStringExtra("features") ?: ""
                    tv_features.setTextColor(ContextCompat.getColor(this, R.color.color_word1))
                }
            }
            8 -> {
                val title = data?.getStringExtra("title") ?: ""
                tv_title.text = title
            }
            // Replaces both al and the gallery config's path list with the returned "pic" list, so
            // the grid and the next album pick start from the same photos.
            9 -> {
                al.clear()
                val list = data!!.getStringArrayListExtra("pic")
                al.addAll(list)
                galleryConfig.pathList.clear()
                galleryConfig.pathList.addAll(list)
                mPicAdapter.notifyDataSetChanged()
                if (al.size > 0) {
                    rv_pic.visibility = View.VISIBLE
                    ll_noPic.visibility = View.GONE
                } else {
                    ll_noPic.visibility = View.VISIBLE
                    rv_pic.visibility = View.GONE
                }
            }
        }

        // This check runs after every result, including cancelled ones. The copy in the gallery
        // onSuccess callback must stay in step with it.
        val specificationList = fruit.specification.filter { it.required == "true" }
        // 必选规格是否选了
        val selectBoolean = specificationList.all { it.selectItems.any { s -> s.isSelect } }
        // 价格是否填写了
        val priceBoolean = if (priceFirst.isEmpty() || priceSecond.isEmpty()) {
            priceThird.isNotEmpty() && priceForth.isNotEmpty()
        } else {
            true
        }
        // The time is judged chosen by comparing the label with the hint string, so any label set
        // in case 3 passes. Province, address, photos and the required specifications must also
        // all be present.
        if (selectBoolean && priceBoolean &&
                tv_time.text.toString() != getString(R.string.sellPostDetail_timeHint) && province.isNotEmpty() &&
                address.isNotEmpty() && al.isNotEmpty()) {
            tv_confirm.setBackgroundResource(R.drawable.login_btn_bg)
            tv_confirm.isEnabled = true
        } else {
            tv_confirm.setBackgroundResource(R.drawable.find_password_btn_default_bg)
            tv_confirm.isEnabled = false
        }
    }

    /**
     * From API 23 the camera and storage permissions are asked at runtime. The RxPermissions
     * request emits true only when all requested permissions are granted.
     */
    private fun startAlbum() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions(this)
                    .request(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe({ granted ->
                        if (granted!!) {
                            // Changes the stored builder and rebuilds before the config is handed
                            // to GalleryPick, so the album opens in picker mode rather than going
                            // straight to the camera.
                            galleryConfig.builder.isOpenCamera(false).build()
                            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this)
                        } else {
                            Toast.makeText(this, R.string.permission_album, Toast.LENGTH_SHORT).show()
                        }
                    })
        } else {
            galleryConfig.builder.isOpenCamera(false).build()
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this)
        }
    }

    /**
     * Only onSuccess does anything. It replaces al with the picked photos, toggles the grid
     * against the empty placeholder, and reruns the completeness check, because photos are one of
     * its conditions.
     */
    private fun initGallery() {
        iHandlerCallBack = object : IHandlerCallBack {
            override fun onStart() {}

            override fun onSuccess(photoList: List<String>) {
                al.clear()
                al.addAll(photoList)
                mPicAdapter.notifyDataSetChanged()
                if (al.size > 0) {
                    rv_pic.visibility = View.VISIBLE
                    ll_noPic.visibility = View.GONE
                } else {
                    ll_noPic.visibility = View.VISIBLE
                    rv_pic.visibility = View.GONE
                }

                val specificationList = fruit.specification.filter { it.required == "true" }
                // 必选规格是否选了
                val selectBoolean = specificationList.all { it.selectItems.any { s -> s.isSelect } }
                // 价格是否填写了
                val priceBoolean = if (priceFirst.isEmpty() || priceSecond.isEmpty()) {
                    priceThird.isNotEmpty() && priceForth.isNotEmpty()
                } else {
                    true
                }

                // isNullOrEmpty on these non-null values behaves the same as the isNotEmpty checks
                // in onActivityResult.
                if (selectBoolean && priceBoolean &&
                        tv_time.text.toString() != getString(R.string.sellPostDetail_timeHint) && !province.isNullOrEmpty() &&
                        !address.isNullOrEmpty() && !al.isNullOrEmpty()) {
                    tv_confirm.setBackgroundResource(R.drawable.login_btn_bg)
                    tv_confirm.isEnabled = true
                } else {
                    tv_confirm.setBackgroundResource(R.drawable.find_password_btn_default_bg)
                    tv_confirm.isEnabled = false
                }
            }

            override fun onCancel() {}

            override fun onError() {}

            override fun onFinish() {}
        }
    }

    /**
     * A position equal to al.size, one past the last photo, opens the album. Any other position
     * opens the viewer at that photo, and the viewer's result comes back through case 9.
     */
    private val onPicItemClick: (Int) -> Unit = { position ->
        if (position == al.size) {
            startAlbum()
        } else {
            val intent = Intent(this, PictureViewerActivity::class.java)
            intent.putStringArrayListExtra("pic", al)
            intent.putExtra("picIndex", position)
            startActivityForResult(intent, 0)
        }
    }

    /**
     * The account is fetched again on every resume, so the balance is fresh after the user returns
     * from RechargeActivity.
     */
    override fun onResume() {
        super.onResume()
        loadAccount()
    }

    /**
     * The session token is read from shared preferences under the key from getToken(), with an
     * empty string as the default. bindUntilEvent disposes the request on ON_DESTROY, so the
     * callback does not run on a destroyed activity.
     */
    private fun loadAccount() {
        RetrofitUtil.getInstance().api.account(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<AccountDTO>(this) {
                    override fun successCallback(result: AccountDTO) {
                        accountDTO = result
                    }
                })
    }

    /**
     * Returns true for every item, so no menu item reaches the default handling. The home arrow
     * asks for confirmation instead of leaving.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            showBackDialog()
        }
        return true
    }

    /**
     * Back is consumed and routed to the same leave dialog. All other keys keep their default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackDialog()
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The left button leaves with result code 9 and throws away the form; the right button only
     * closes the dialog.
     */
    private fun showBackDialog() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_two_btn, null, false)
        view.findViewById<TextView>(R.id.tv_dialog_title).setText(R.string.buyPostDetail_back_title)
        view.findViewById<TextView>(R.id.tv_dialog_content).setText(R.string.sellPostDetail_dialog_back_content)
        val tvLeft = view.findViewById<TextView>(R.id.tv_dialog_cancel)
        tvLeft.text = getString(R.string.buyPostDetail_back_left)
        val tvRight = view.findViewById<TextView>(R.id.tv_dialog_confirm)
        tvRight.text = getString(R.string.buyPostDetail_back_right)

        builder.setView(view)
        val alertDialog = builder.show()

        tvLeft.setOnClickListener {
            alertDialog.dismiss()
            this@SellPostDetailActivity.setResult(9)
            finish()
        }
        tvRight.setOnClickListener { alertDialog.dismiss() }
    }

    /**
     * Shows the publishing cost. Confirming starts the chain of token, uploads and publish, and
     * the coins are only spent on the server side by publishSupply.
     */
    private fun showEnoughDialog() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_post_coin_enough, null, false)
        // accountDTO!! holds because this dialog opens only from the non-null branch in onClick.
        view.findViewById<TextView>(R.id.tv_dialog_unit).text = getString(R.string.buyPostDetail_coin, accountDTO!!.publishSupplyCoin)
        builder.setView(view)
        val alertDialog = builder.show()

        view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { alertDialog.dismiss() }
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            alertDialog.dismiss()
            getQiNiuToken()
        }
    }

    /**
     * Same cost display, but confirming opens recharge. The new balance is fetched in onResume on
     * return.
     */
    private fun showNotEnoughDialog() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_post_not_enough_, null, false)
        view.findViewById<TextView>(R.id.tv_dialog_unit).text = getString(R.string.buyPostDetail_coin, accountDTO!!.publishSupplyCoin)
        builder.setView(view)
        val alertDialog = builder.show()

        view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { alertDialog.dismiss() }
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            alertDialog.dismiss()
            val intent = Intent(this, RechargeActivity::class.java)
            startActivityForResult(intent, 0)
        }
    }

    /**
     * The upload token is fetched fresh for each publish attempt and goes straight into postImg.
     */
    private fun getQiNiuToken() {
        RetrofitUtil.getInstance().api.qiniuToken(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<QiNiuToken>(this) {
                    override fun successCallback(result: QiNiuToken) {
                        postImg(result)
                    }
                })
    }

    /**
     * Resets both alSubmit and the counter so that a repeated attempt starts a new round. Every
     * photo is compressed asynchronously by Luban and uploaded under its own key, and each outcome
     * becomes a message to mHandler.
     */
    private fun postImg(token: QiNiuToken) {
        alSubmit.clear()
        picNum = 0
        al.forEachIndexed { index, s ->
            Luban.with(this)
                    .load(File(s))
                    .setCompressListener(object : OnCompressListener {
                        override fun onSuccess(file: File) {
                            // The index keeps keys apart when two photos get their names in the
                            // same millisecond.
                            val fileName = buildFileName(file, index)
                            // The URL is recorded before the upload completes. Only publishSupply
                            // reads it, and that happens after every upload has reported OK.
                            alSubmit.add(token.domain + fileName)
                            uploadManager.put(file, fileName, token.auth, object : UpCompletionHandler {
                                override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
                                    // info!! assumes the SDK always passes a ResponseInfo. OK
                                    // sends 0 to be counted; anything else sends 1, which shows
                                    // the failure toast.
                                    if (info!!.isOK) {
                                        Log.i("cwr", "Upload Success")
                                        mHandler.sendEmptyMessage(0)
                                    } else {
                                        Log.i("cwr", "Upload Fail")
                                        mHandler.sendEmptyMessage(1)
                                    }
                                    Log.i("cwr", key + ",\r\n " + info + ",\r\n " + response)
                                }
                            }, null)
                        }

                        override fun onStart() {

                        }

                        // A compression failure is reported as 1, so that photo is never uploaded
                        // and this round never reaches publishSupply.
                        override fun onError(e: Throwable?) {
                            mHandler.sendEmptyMessage(1)
                        }
                    })
                    .launch()
        }
    }

    /**
     * The suffix is everything after the first dot, so "photo.v2.jpg" gives "v2.jpg", and a name
     * with no dot keeps the whole name because indexOf returns -1. Name "a.png" at millisecond
     * 1000 with index 2 becomes "android10002.png".
     */
    private fun buildFileName(file: File, index: Int): String {
        val fileName = file.name
        val suffix = fileName.substring(fileName.indexOf(".") + 1)
        return "android" + Date().time + index + "." + suffix
    }

    /**
     * Runs only from mHandler, once every photo has uploaded. It turns the form state into the
     * request fields, sending empty strings as null.
     */
    private fun publishSupply() {
        val token = SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.getToken(), "") as String
        var dateStr: String? = null
        var xunStr: String? = null
        if (datePos == 1) {
            val calendar = Calendar.getInstance()
            val currentMonth = calendar.get(Calendar.MONTH) + 1
            val currentYear = calendar.get(Calendar.YEAR)
            // The same next-year rule as the label. The year and month are joined by a hyphen with
            // no zero padding, so month 3 gives a string ending in "-3".
            if (dateMonth < currentMonth) {
                dateStr = (currentYear + 1).toString() + "-" + dateMonth
            } else {
                dateStr = currentYear.toString() + "-" + dateMonth
            }

            xunStr = when (dateXun) {
                0 -> getString(R.string.sellDateSelect_early)
                1 -> getString(R.string.sellDateSelect_midTerm)
                2 -> getString(R.string.sellDateSelect_late)
                else -> null
            }
        }

        // Every specification group is sent, including groups with nothing selected, which go with
        // an empty items list.
        val specification = ArrayList<SpecificationDTO>()
        fruit.specification.forEach {
            val strList = ArrayList<String>()
            it.selectItems.forEach {
                if (it.isSelect) {
                    strList.add(it.content)
                }
            }

            val spec = SpecificationDTO()
            spec.name = it.name
            spec.required = it.required
            spec.items = strList
            specification.add(spec)
        }
        val gson = GsonBuilder().create()

        val serviceDTOList = ArrayList<ServiceDTO>()
        // Unlike specifications, a service group is sent only if something in it is selected, and
        // the field is null when no group is.
        fruit.service.forEach {
            val strList = it.selectItems.filter { it.isSelect }.map { it.content }
            if (strList.isNotEmpty()) {
                val service = ServiceDTO()
                service.name = it.name
                service.items = strList
                serviceDTOList.add(service)
            }
        }

        val title = tv_title.text.toString()
        val imageUrl = alSubmit[0]
        val imageUrls = gson.toJson(alSubmit)
        // No variety is sent when the fruit id matches the one from the intent; otherwise fruit.id
        // goes as a string, and fruit.id!! throws if it is null.
        val variety = if (fruitId == fruit.id) {
            null
        } else {
            fruit.id!!.toString()
        }
        val price = if (priceFirst.isEmpty()) null else priceFirst
        // Both unit fields use the sellPrice_yuan text, formatted with the first or second unit.
        val priceUnit = if (priceFirstUnit.isEmpty()) null else getString(R.string.sellPrice_yuan, priceFirstUnit)
        val piecePrice = if (priceSecond.isEmpty()) null else priceSecond
        val pieceDoublePrice = if (priceThird.isEmpty()) null else priceThird
        val pieceDoublePriceUnit = if (priceSecondUnit.isEmpty()) null else getString(R.string.sellPrice_yuan, priceSecondUnit)
        val pieceDoublePieces = if (priceForth.isEmpty()) null else priceForth
        val spec = gson.toJson(specification)
        val service = if (serviceDTOList.isEmpty()) null else gson.toJson(serviceDTOList)
        val detailedAddress = address
        val advantage = if (features.isEmpty()) null else features
        // datePos 0, 1 or 2 is sent as 1, 2 or 3. dateStr and xunStr stay null unless datePos is
        // 1.
        RetrofitUtil.getInstance().api.publishSupply(token, title, null, imageUrl, imageUrls, fruitId, variety, province, city, area, price, priceUnit, piecePrice, pieceDoublePrice, pieceDoublePriceUnit, pieceDoublePieces, datePos + 1, dateStr, xunStr, spec, service, detailedAddress, advantage)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<SupplyDTO>(this) {
                    // Opens the success screen with the balance loaded before publishing, plus the
                    // returned id and bonus, then finishes with result code 10. result.id!! and
                    // result.bonus!! throw if the server leaves them out.
                    override fun successCallback(result: SupplyDTO) {
                        val intent = Intent(this@SellPostDetailActivity, BuyPostSuccessActivity::class.java)
                        intent.putExtra("coin", accountDTO!!.coin)
                        intent.putExtra("id", result.id!!)
                        intent.putExtra("bonus", result.bonus!!)
                        intent.putExtra("pos", 1)
                        startActivity(intent)
                        this@SellPostDetailActivity.setResult(10)
                        finish()
                    }
                })
    }
}
