/*
 * Lets a seller edit one goods listing fetched by id. loadGoods fills the shared supplyDTO, the
 * picture list and the gallery config. Each field row then opens a child screen, and the result
 * code handled in onActivityResult decides which field changes. Saving runs a chain: pictures not
 * already in the listing get a token from getQiNiuToken, are compressed and uploaded in postImg,
 * and each success is counted through mHandler; goodsUpdate sends the whole listing once the count
 * is complete. Delete, take-off and re-list finish the screen with their own result codes, while
 * top leaves it open, and no click acts until supplyDTO has loaded.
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
import com.telterix.api.HandleStateResponseUtils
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

import kotlinx.android.synthetic.main.activity_edit_goods.*

import org.json.JSONObject

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * The activity is its own click listener, so each view registered in init routes through onClick,
 * including tv_type, whose branch is empty.
 */
class EditGoodsActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Read once from the launching intent and 0 when absent. A value of 0 makes tv_middle open the
     * take-off dialog; any other value relabels tv_middle for re-listing and makes it open the
     * re-list dialog.
     */
    private val pos: Int by lazy { intent.getIntExtra("pos", 0) }

    /**
     * Listing id passed to buyDetail in loadGoods; it is 0 when the intent has no such extra.
     */
    private val id: Int by lazy { intent.getIntExtra("id", 0) }

    /**
     * Built in init after iHandlerCallBack exists. loadGoods and the viewer result add paths to
     * its pathList, and startAlbum rebuilds it with the camera flag off before each open.
     */
    private lateinit var galleryConfig: GalleryConfig

    private lateinit var iHandlerCallBack: IHandlerCallBack

    /**
     * Created in init over al, so every change to al is followed by notifyDataSetChanged to reach
     * the grid.
     */
    private lateinit var mPicAdapter: PicAdapter

    /**
     * One manager shared by every upload in postImg; its zone, chunking and HTTPS setting are
     * fixed in init.
     */
    private lateinit var uploadManager: UploadManager

    /**
     * Fetched again on every resume. The re-list dialog waits for it because it reads
     * publishSupplyCoin from it.
     */
    private var accountDTO: AccountDTO? = null

    /**
     * Paths shown in the grid, mixing the listing's existing picture paths with files picked in
     * the album. tv_save compares them with supplyDTO.pictures to find the ones still to upload.
     */
    private val al = ArrayList<String>()

    /**
     * URLs, each the token's domain plus a generated file name, of pictures uploaded in the
     * current save. postImg adds each one before its upload starts, and goodsUpdate appends them
     * after the kept pictures.
     */
    private val alSubmit = ArrayList<String>()

    private var serviceFirst = ""

    private var speFirst = ""

    /**
     * Null until loadGoods succeeds. onClick ignores every click while it is null, and later code
     * dereferences it with !!.
     */
    private var supplyDTO: SupplyDTO? = null

    /**
     * A position equal to al.size, one past the last picture, opens the album. Any other position
     * opens the viewer with the full list and that index.
     */
    private val onPicItemClick: (pos: Int) -> Unit = { pos ->
        if (pos == al.size) {
            startAlbum()
        } else {
            val picIntent = Intent(this@EditGoodsActivity, PictureViewerActivity::class.java)
            picIntent.putStringArrayListExtra("pic", al)
            picIntent.putExtra("picIndex", pos)
            startActivityForResult(picIntent, 0)
        }
    }

    private var datePosFirst = 0

    private var dateMonthFirst = 0

    private var dateXunFirst = 0

    /**
     * Index of the date option. loadGoods sets it to the server's method minus 1, and goodsUpdate
     * sends it plus 1, so a method of 2 becomes 1 here and is sent back as 2.
     */
    private var datePos = 0

    /**
     * Month chosen on the date screen, compared with a 1-based current month. A value of 0 means
     * none is set, and goodsUpdate then sends no date.
     */
    private var dateMonth = 0

    private var dateXun = 0

    /**
     * Uploads confirmed by mHandler in the current save; postImg resets it to 0.
     */
    private var picFinaNum = 0

    /**
     * Number of uploads the current save waits for. postImg sets it before starting any upload, so
     * the handler never compares against the previous save's count.
     */
    private var picNum = 0

    // counts the finished picture uploads; the goods are saved once all of them are in
    private val mHandler = object : Handler() {
        // The no-argument Handler binds to the looper of the thread that built the activity, the
        // main thread. So the count is changed, and goodsUpdate started, on that thread whatever
        // thread ran the upload callback.
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                ++picFinaNum
                if (picFinaNum == picNum) goodsUpdate()
            }
        }
    }

    /**
     * An empty string means not set, and goodsUpdate sends it as null. loadGoods does not fill
     * this or the fields below, so they hold only values returned by child screens.
     */
    private var address = ""

    /**
     * Set together from the area screen result (code 4); each empty value is sent as null.
     */
    private var province = ""

    private var city = ""

    private var area = ""

    /**
     * Four price values and two units from the price screen. The first two values with
     * priceFirstUnit form the wholesale line, and the last two with priceSecondUnit form the
     * retail line.
     */
    private var priceFirst = ""

    private var priceSecond = ""

    private var priceThird = ""

    private var priceForth = ""

    private var priceFirstUnit = ""

    private var priceSecondUnit = ""

    /**
     * Text from the features screen; empty means unset, shows the hint and is sent as null.
     */
    private var features = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_goods)
        init()
    }

    /**
     * Order matters. initGallery must run before the GalleryConfig builder reads iHandlerCallBack.
     * The adapter and galleryConfig must exist before loadGoods, because its success callback uses
     * both.
     */
    private fun init() {
        tool_editGoods.title = ""
        setSupportActionBar(tool_editGoods)

        if (pos != 0) {
            tv_middle.text = getString(R.string.editGoods_reListing)
        }

        // Five columns, with vertical scrolling turned off so the grid itself never scrolls.
        rv_pic.layoutManager = object : GridLayoutManager(this@EditGoodsActivity, 5) {
            override fun canScrollVertically() = false
        }
        mPicAdapter = PicAdapter(this@EditGoodsActivity, al, onPicItemClick)
        rv_pic.adapter = mPicAdapter

        tv_type.setOnClickListener(this@EditGoodsActivity)
        tv_specification.setOnClickListener(this@EditGoodsActivity)
        tv_price.setOnClickListener(this@EditGoodsActivity)
        tv_time.setOnClickListener(this@EditGoodsActivity)
        tv_area.setOnClickListener(this@EditGoodsActivity)
        tv_address.setOnClickListener(this@EditGoodsActivity)
        ll_noPic.setOnClickListener(this@EditGoodsActivity)
        tv_title.setOnClickListener(this@EditGoodsActivity)
        tv_service.setOnClickListener(this@EditGoodsActivity)
        tv_features.setOnClickListener(this@EditGoodsActivity)
        ll_priceHaveContent.setOnClickListener(this@EditGoodsActivity)
        tv_top.setOnClickListener(this@EditGoodsActivity)
        tv_save.setOnClickListener(this@EditGoodsActivity)
        tv_middle.setOnClickListener(this@EditGoodsActivity)
        tv_delete.setOnClickListener(this@EditGoodsActivity)

        initGallery()

        // Multi-select of up to 9 pictures with cropping off and al passed as the path list; the
        // two-argument multiSelect and crop calls come after the plain ones and set the limits.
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

        // Files above 512 KB go up in 256 KB chunks, with a 10 s connect timeout and a 60 s
        // response timeout. When the system property telterix.upload is set, its value is the only
        // host of a fixed zone and HTTPS is off. Without that property the zone is found
        // automatically and HTTPS is on.
        val configuration = Configuration.Builder()
                .chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)
                .connectTimeout(10)
                .responseTimeout(60)
                .zone(System.getProperty("telterix.upload")?.let { FixedZone(arrayOf(it)) } ?: AutoZone.autoZone)
                .useHttps(System.getProperty("telterix.upload") == null)
                .build()
        uploadManager = UploadManager(configuration)
        loadGoods()
    }

    /**
     * Fetches the listing with the stored token. On success the picture paths go into
     * galleryConfig.pathList and, through iHandlerCallBack.onSuccess, into al and the grid, so the
     * picker and the grid start from the same paths.
     */
    private fun loadGoods() {
        RetrofitUtil.getInstance().api
                .buyDetail(SharedPreferencesUtils.getParam(this@EditGoodsActivity, SharedPreferencesUtils.getToken(), "") as String, id)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<SupplyDTO>(this@EditGoodsActivity) {
                    override fun successCallback(result: SupplyDTO) {
                        // Each specification and service gets a selectItems list wrapping its
                        // items; onActivityResult and goodsUpdate filter it by isSelect. This
                        // happens before supplyDTO is assigned, so no click ever sees the listing
                        // without these lists.
                        result.fruit!!.specification.forEach { s -> s.selectItems = s.items.map { SpecificationSelectDTO(it) } }
                        result.fruit!!.service.forEach { s -> s.selectItems = s.items.map { ServiceSelectDTO(it) } }
                        supplyDTO = result
                        tv_title.text = result.title
                        // For example, a method of 1 gives option 0.
                        datePos = result.method - 1
                        galleryConfig.pathList.addAll(result.pictures)
                        iHandlerCallBack.onSuccess(result.pictures)
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        loadAccount()
    }

    /**
     * Called from onResume, so the account is reloaded each time the screen returns to the front,
     * including after a child screen closes.
     */
    private fun loadAccount() {
        RetrofitUtil.getInstance().api
                .account(SharedPreferencesUtils.getParam(this@EditGoodsActivity, SharedPreferencesUtils.getToken(), "") as String)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<AccountDTO>(this@EditGoodsActivity) {
                    override fun successCallback(result: AccountDTO) {
                        accountDTO = result
                    }
                })
    }

    private fun initGallery() {
        iHandlerCallBack = object : IHandlerCallBack {
            override fun onStart() {}

            // Replaces al with the given list and switches between the grid and the no-picture
            // placeholder. It serves both picker results and the pictures loaded in loadGoods.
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
            }

            override fun onError() {}

            override fun onCancel() {}

            override fun onFinish() {}
        }
    }

    /**
     * From Android M on, camera and storage permissions are requested first, and a refusal only
     * shows a toast. Below M the picker opens at once. Both paths rebuild galleryConfig with
     * isOpenCamera(false) before handing it to GalleryPick.
     */
    private fun startAlbum() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions(this@EditGoodsActivity)
                    .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe { granted ->
                        if (granted) {
                            galleryConfig.builder.isOpenCamera(false).build()
                            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this@EditGoodsActivity)
                        } else {
                            Toast.makeText(this@EditGoodsActivity, R.string.permission_album, Toast.LENGTH_SHORT).show()
                        }
                    }
        } else {
            galleryConfig.builder.isOpenCamera(false).build()
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this)
        }
    }

    /**
     * Every branch relies on supplyDTO, so nothing runs until loadGoods has succeeded. tv_price
     * and ll_priceHaveContent both open the price screen with the current values. Every child
     * screen is started with request code 0, so onActivityResult tells them apart by result code
     * only.
     */
    override fun onClick(v: View?) {
        if (supplyDTO != null) {
            when (v?.id) {
                R.id.tv_type -> {
                    // the type is not editable here
                }

                R.id.tv_specification -> {
                    val speIntent = Intent(this@EditGoodsActivity, SellSpecificationActivity::class.java)
                    speIntent.putExtra("fruit", supplyDTO!!.fruit)
                    startActivityForResult(speIntent, 0)
                }

                R.id.tv_price -> {
                    val priceIntent = Intent(this@EditGoodsActivity, SellPriceActivity::class.java)
                    priceIntent.putExtra("first", priceFirst)
                    priceIntent.putExtra("second", priceSecond)
                    priceIntent.putExtra("third", priceThird)
                    priceIntent.putExtra("forth", priceForth)
                    priceIntent.putExtra("firstUnit", priceFirstUnit)
                    priceIntent.putExtra("secondUnit", priceSecondUnit)
                    startActivityForResult(priceIntent, 0)
                }

                R.id.tv_time -> {
                    val timeIntent = Intent(this@EditGoodsActivity, SellDateSelectActivity::class.java)
                    timeIntent.putExtra("pos", datePos)
                    timeIntent.putExtra("month", dateMonth)
                    timeIntent.putExtra("xun", dateXun)
                    startActivityForResult(timeIntent, 0)
                }

                R.id.tv_area -> {
                    val areaIntent = Intent(this@EditGoodsActivity, CitySelectActivity::class.java)
                    areaIntent.putExtra("pos", 2)
                    startActivityForResult(areaIntent, 0)
                }

                R.id.tv_address -> {
                    val addressIntent = Intent(this@EditGoodsActivity, AddressActivity::class.java)
                    addressIntent.putExtra("address", address)
                    startActivityForResult(addressIntent, 0)
                }

                R.id.tv_service -> {
                    val serviceIntent = Intent(this@EditGoodsActivity, SellServiceActivity::class.java)
                    serviceIntent.putExtra("fruit", supplyDTO!!.fruit)
                    startActivityForResult(serviceIntent, 0)
                }

                R.id.tv_features -> {
                    val featuresIntent = Intent(this@EditGoodsActivity, GoodsFeaturesActivity::class.java)
                    featuresIntent.putExtra("features", features)
                    startActivityForResult(featuresIntent, 0)
                }

                R.id.ll_priceHaveContent -> {
                    val priceIntent = Intent(this@EditGoodsActivity, SellPriceActivity::class.java)
                    priceIntent.putExtra("first", priceFirst)
                    priceIntent.putExtra("second", priceSecond)
                    priceIntent.putExtra("third", priceThird)
                    priceIntent.putExtra("forth", priceForth)
                    priceIntent.putExtra("firstUnit", priceFirstUnit)
                    priceIntent.putExtra("secondUnit", priceSecondUnit)
                    startActivityForResult(priceIntent, 0)
                }

                R.id.tv_title -> {
                    val titleIntent = Intent(this@EditGoodsActivity, SellTitleActivity::class.java)
                    titleIntent.putExtra("title", tv_title.text.toString())
                    startActivityForResult(titleIntent, 0)
                }

                R.id.ll_noPic -> {
                    startAlbum()
                }

                // A save with no pictures only shows a toast. Paths already in supplyDTO.pictures
                // are skipped, so if every picture is already there, nothing is uploaded and no
                // token is fetched, and the goods are saved at once.
                R.id.tv_save -> {
                    if (al.isEmpty()) Toast.makeText(this@EditGoodsActivity, R.string.editGoods_noPic, Toast.LENGTH_SHORT).show()
                    else {
                        val targetPicList = ArrayList<String>()
                        for (pic in al) {
                            if (!supplyDTO!!.pictures.contains(pic)) targetPicList.add(pic)
                        }
                        if (!targetPicList.isEmpty()) getQiNiuToken(targetPicList) else goodsUpdate()
                    }
                }

                R.id.tv_delete -> {
                    showDeleteDialog()
                }

                // With pos 0 the take-off dialog opens. Otherwise the re-list dialog opens only
                // once accountDTO has loaded, and a tap before that does nothing.
                R.id.tv_middle -> if (pos == 0) showOffDialog() else if (accountDTO != null) showOnDialog()

                // Tops the listing at once, with no confirmation dialog.
                R.id.tv_top -> supplyTop()
            }
        }
    }

    /**
     * Each of the three dialogs inflates a layout, wires cancel to dismiss, and wires confirm to
     * dismiss and then call its endpoint. show() returns the dialog, which is what lets the
     * listeners dismiss it.
     */
    private fun showDeleteDialog() {
        val dialogBuilder = AlertDialog.Builder(this@EditGoodsActivity)
        val view = LayoutInflater.from(this@EditGoodsActivity).inflate(R.layout.dialog_two_btn, null, false)
        view.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.editGoods_dialog_delete_title)
        view.findViewById<TextView>(R.id.tv_dialog_content).visibility = View.GONE
        dialogBuilder.setView(view)
        val dialog = dialogBuilder.show()
        view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            dialog.dismiss()
            supplyDelete()
        }
    }

    private fun showOffDialog() {
        val dialogBuilder = AlertDialog.Builder(this@EditGoodsActivity)
        val view = LayoutInflater.from(this@EditGoodsActivity).inflate(R.layout.dialog_two_btn, null, false)
        view.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.editGoods_dialog_off_title)
        view.findViewById<TextView>(R.id.tv_dialog_content).text = getString(R.string.editGoods_dialog_off_content)
        dialogBuilder.setView(view)
        val dialog = dialogBuilder.show()
        view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            dialog.dismiss()
            supplyOff()
        }
    }

    /**
     * Reads accountDTO with !!, relying on onClick's null check. The coin amount from the account
     * fills the unit text through buyPostDetail_coin.
     */
    private fun showOnDialog() {
        val dialogBuilder = AlertDialog.Builder(this@EditGoodsActivity)
        val view = LayoutInflater.from(this@EditGoodsActivity).inflate(R.layout.dialog_post_coin_enough, null, false)
        view.findViewById<TextView>(R.id.tv_dialog_unit).text = getString(R.string.buyPostDetail_coin, accountDTO!!.publishSupplyCoin)
        view.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.editGoods_dialog_on_title)
        view.findViewById<TextView>(R.id.tv_dialog_content).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_dialog_cancel).text = getString(R.string.editGoods_dialog_left)
        view.findViewById<TextView>(R.id.tv_dialog_confirm).text = getString(R.string.editGoods_dialog_right)
        dialogBuilder.setView(view)
        val dialog = dialogBuilder.show()
        view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            dialog.dismiss()
            supplyOn()
        }
    }

    /**
     * Fetches a fresh upload token for each save. Only pictures not already in the listing are
     * passed on, and the chain continues in postImg.
     */
    private fun getQiNiuToken(targetPicList: List<String>) {
        RetrofitUtil.getInstance().api
                .qiniuToken(SharedPreferencesUtils.getParam(this@EditGoodsActivity, SharedPreferencesUtils.getToken(), "") as String)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<QiNiuToken>(this@EditGoodsActivity) {
                    override fun successCallback(result: QiNiuToken) {
                        postImg(result, targetPicList)
                    }
                })
    }

    /**
     * Counters are reset and picNum set to the full count before the loop, so every callback
     * compares against this save. Each file is compressed, named, recorded in alSubmit and
     * uploaded with the token's auth. Only an OK response posts message 0 to mHandler. Example:
     * three new pictures give picNum 3, and goodsUpdate runs on the third OK.
     */
    private fun postImg(qiniu: QiNiuToken, targetPicList: List<String>) {
        alSubmit.clear()
        picFinaNum = 0
        picNum = targetPicList.size

        for ((index, picPath) in targetPicList.withIndex()) {
            val file = File(picPath)
            Luban.with(this@EditGoodsActivity)
                    .load(file)
                    .setCompressListener(object : OnCompressListener {
                        override fun onSuccess(file: File) {
                            // The loop index is part of the name, which keeps two files from one
                            // save apart even when they compress within the same millisecond.
                            val fileName = buildFileName(file, index)
                            // Recorded when compression finishes, so alSubmit follows the order in
                            // which compressions complete, not the order of targetPicList.
                            alSubmit.add(qiniu.domain + fileName)
                            uploadManager.put(file, fileName, qiniu.auth, object : UpCompletionHandler {
                                override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
                                    // info is dereferenced with !!; key, info and response are
                                    // logged after either outcome.
                                    if (info!!.isOK) {
                                        Log.i("upload", "Upload Success")
                                        mHandler.sendEmptyMessage(0)
                                    } else {
                                        Log.i("upload", "Upload Fail")
                                    }
                                    Log.i("upload", key + ",\r\n " + info + ",\r\n " + response)
                                }
                            }, null)
                        }

                        override fun onError(e: Throwable?) {}

                        override fun onStart() {}
                    }).launch()
        }
    }

    /**
     * The extension is everything after the first dot in the name. With no dot, indexOf gives -1,
     * so substring starts at 0 and returns the whole name. Example: index 2, millis 1000 and
     * photo.jpg give android10002.jpg, while a.b.png gives the extension b.png.
     */
    private fun buildFileName(file: File, i: Int): String {
        val type = file.name.substring(file.name.indexOf(".") + 1)
        val timeMillis = Date().time
        return "android" + timeMillis + i + "." + type
    }

    /**
     * The branch is chosen by resultCode alone. Codes with no branch, such as the platform's
     * RESULT_OK (-1) or RESULT_CANCELED (0), change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            1 -> {
                // Code 1: the returned fruit replaces supplyDTO.fruit. The selected contents of
                // all specifications are joined with commas, so selected items A and B show as
                // A,B.
                supplyDTO!!.fruit = data!!.getSerializableExtra("fruit") as FruitDTO
                val strings = supplyDTO!!.fruit!!.specification.flatMap { it.selectItems }.filter { it.isSelect }.map { it.content }
                tv_specification.text = strings.joinToString(",")
                tv_specification.setTextColor(ContextCompat.getColor(this@EditGoodsActivity, R.color.color_word1))
            }

            2 -> {
                // 价格设置
                priceFirstUnit = data?.getStringExtra("firstUnit") ?: ""
                priceSecondUnit = data?.getStringExtra("secondUnit") ?: ""
                priceFirst = data?.getStringExtra("first") ?: ""
                priceSecond = data?.getStringExtra("second") ?: ""
                priceThird = data?.getStringExtra("third") ?: ""
                priceForth = data?.getStringExtra("forth") ?: ""

                // If all four prices are empty, the plain price row shows. Otherwise the summary
                // row shows a wholesale line for the first two values and a retail line for the
                // last two, each hidden when both of its values are empty.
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
                        // Example: with first empty and second 10, the line shows 10 plus the
                        // sellPrice_pi text. With both set, it shows the yuan part, a full-width
                        // comma, then the pi part; all parts use priceFirstUnit.
                        if (priceFirst.isEmpty()) {
                            tv_wholesalePrice.text = priceSecond + getString(R.string.sellPrice_pi, priceFirstUnit)
                        } else if (priceSecond.isEmpty()) {
                            tv_wholesalePrice.text = priceFirst + getString(R.string.sellPrice_yuan, priceFirstUnit)
                        } else {
                            tv_wholesalePrice.text = priceFirst + getString(R.string.sellPrice_yuan, priceFirstUnit) + "，" +
                                    priceSecond + getString(R.string.sellPrice_pi, priceFirstUnit)
                        }
                    }
                    // The retail line follows the same rules with priceSecondUnit, using
                    // sellPrice_jinUnit for the fourth value.
                    if (priceThird.isEmpty() && priceForth.isEmpty()) {
                        ll_a_sale.visibility = View.GONE
                    } else {
                        ll_a_sale.visibility = View.VISIBLE
                        if (priceThird.isEmpty()) {
                            tv_a_sale.text = priceForth + getString(R.string.sellPrice_jinUnit, priceSecondUnit)
                        } else if (priceForth.isEmpty()) {
                            tv_a_sale.text = priceThird + getString(R.string.sellPrice_yuan, priceSecondUnit)
                        } else {
                            tv_a_sale.text = priceThird + getString(R.string.sellPrice_yuan, priceSecondUnit) + "，" +
                                    priceForth + getString(R.string.sellPrice_jinUnit, priceSecondUnit)
                        }
                    }
                }
            }

            3 -> {
                //时间选择
                datePos = data?.getIntExtra("pos", 0) ?: 0
                // Options 0 and 2 set fixed texts. Option 1 also stores month and dateXun; dateXun
                // 0, 1 and 2 select the three period strings, and any other value gives an empty
                // string.
                when (datePos) {
                    0 -> tv_time.text = getString(R.string.sellDateSelect_availableNow)

                    1 -> {
                        dateMonth = data?.getIntExtra("month", 0) ?: 0
                        dateXun = data?.getIntExtra("xun", 0) ?: 0
                        val calendar = Calendar.getInstance()
                        val monthNow = calendar.get(Calendar.MONTH) + 1
                        val xun = when (dateXun) {
                            0 -> getString(R.string.sellDateSelect_early)

                            1 -> getString(R.string.sellDateSelect_midTerm)

                            2 -> getString(R.string.sellDateSelect_late)

                            else -> ""
                        }

                        // A month earlier than the current one is read as next year and gets a
                        // year prefix. Example: current month 10 and dateMonth 3 give next year
                        // plus month 3, while dateMonth 10 or later shows the month alone.
                        // goodsUpdate applies the same rule to dateStr.
                        if (dateMonth < monthNow)
                            tv_time.text = getString(R.string.sellDateSelect_comingSoonTime, getString(R.string.sellDateSelect_year, calendar.get(Calendar.YEAR) + 1) +
                                    getString(R.string.sellDateSelect_month, dateMonth) + xun)
                        else
                            tv_time.text = getString(R.string.sellDateSelect_comingSoonTime, getString(R.string.sellDateSelect_month, dateMonth) + xun)
                    }

                    2 -> tv_time.text = getString(R.string.sellDateSelect_unsalable)
                }
                tv_time.setTextColor(ContextCompat.getColor(this@EditGoodsActivity, R.color.color_word1))
            }

            4 -> {
                //地址选择
                province = data!!.getStringExtra("province")
                city = data.getStringExtra("city")
                area = data.getStringExtra("district")

                // The city is left out when it equals the province, so province X, city X and
                // district Y show as XY.
                if (province == city)
                    tv_area.text = province + area
                else
                    tv_area.text = province + city + area
                tv_area.setTextColor(ContextCompat.getColor(this@EditGoodsActivity, R.color.color_word1))
            }

            // Code 5 works like code 1 but for services. An empty selection brings back the hint
            // in color_word3.
            5 -> {
                //服务选择
                supplyDTO!!.fruit = data!!.getSerializableExtra("fruit") as FruitDTO
                val strings = supplyDTO!!.fruit!!.service.flatMap { it.selectItems }.filter { it.isSelect }.map { it.content }
                if (strings.isEmpty()) {
                    tv_service.text = getString(R.string.sellPostDetail_serviceHint)
                    tv_service.setTextColor(ContextCompat.getColor(this@EditGoodsActivity, R.color.color_word3))
                } else {
                    tv_service.text = strings.joinToString(",")
                    tv_service.setTextColor(ContextCompat.getColor(this@EditGoodsActivity, R.color.color_word1))
                }
            }

            // A null or empty address clears the field and brings back the hint.
            6 -> {
                //地址
                val newAddress = data?.getStringExtra("address")
                if (newAddress == null || newAddress.isEmpty()) {
                    address = ""
                    tv_address.text = getString(R.string.buyPostDetail_addressHint)
                    tv_address.setTextColor(ContextCompat.getColor(this@EditGoodsActivity, R.color.color_word3))
                } else {
                    address = newAddress
                    tv_address.text = newAddress
                    tv_address.setTextColor(ContextCompat.getColor(this@EditGoodsActivity, R.color.color_word1))
                }
            }

            7 -> {
                //好货特点
                val newFeatures = data?.getStringExtra("features") ?: ""
                if (newFeatures.isEmpty()) {
                    features = ""
                    tv_features.text = getString(R.string.sellPostDetail_featuresHint)
                    tv_features.setTextColor(ContextCompat.getColor(this@EditGoodsActivity, R.color.color_word3))
                } else {
                    features = newFeatures
                    tv_features.text = newFeatures
                    tv_features.setTextColor(ContextCompat.getColor(this@EditGoodsActivity, R.color.color_word1))
                }
            }

            // A null title becomes an empty string, which goodsUpdate then sends as it is.
            8 -> {
                //标题
                tv_title.text = data?.getStringExtra("title") ?: ""
            }

            // The viewer returns the full remaining list, so al and galleryConfig.pathList are both
            // replaced with the same paths. An empty list switches back to the no-picture
            // placeholder.
            9 -> {
                al.clear()
                val outList = data!!.getStringArrayListExtra("pic")
                al.addAll(outList)
                galleryConfig.pathList.clear()
                galleryConfig.pathList.addAll(outList)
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
    }

    /**
     * Result codes tell the caller the outcome: 4 after delete, 3 after re-list, 2 after take-off,
     * and 1 with the updated listing after save.
     */
    private fun supplyDelete() {
        RetrofitUtil.getInstance().api
                .supplyDelete(SharedPreferencesUtils.getParam(this@EditGoodsActivity, SharedPreferencesUtils.getToken(), "") as String, supplyDTO!!.id)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this@EditGoodsActivity, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(this@EditGoodsActivity) {
                    override fun successCallback() {
                        Toast.makeText(this@EditGoodsActivity, R.string.editGoods_deleteSuccess, Toast.LENGTH_SHORT).show()
                        setResult(4)
                        finish()
                    }
                })
    }

    private fun supplyOn() {
        RetrofitUtil.getInstance().api
                .supplyOn(SharedPreferencesUtils.getParam(this@EditGoodsActivity, SharedPreferencesUtils.getToken(), "") as String, supplyDTO!!.id)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this@EditGoodsActivity, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(this@EditGoodsActivity) {
                    override fun successCallback() {
                        setResult(3)
                        finish()
                    }
                })
    }

    private fun supplyOff() {
        RetrofitUtil.getInstance().api
                .supplyOff(SharedPreferencesUtils.getParam(this@EditGoodsActivity, SharedPreferencesUtils.getToken(), "") as String, supplyDTO!!.id)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this@EditGoodsActivity, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(this@EditGoodsActivity) {
                    override fun successCallback() {
                        setResult(2)
                        finish()
                    }
                })
    }

    private fun supplyTop() {
        RetrofitUtil.getInstance().api
                .supplyTop(SharedPreferencesUtils.getParam(this@EditGoodsActivity, SharedPreferencesUtils.getToken(), "") as String, supplyDTO!!.id)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this@EditGoodsActivity, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(this@EditGoodsActivity) {
                    // Only shows a toast; the screen stays open.
                    override fun successCallback() {
                        Toast.makeText(this@EditGoodsActivity, R.string.buyPostSuccess_success, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Builds the update from screen state. pictures keeps al's already-hosted paths in their order
     * and appends alSubmit, and its first element is also sent on its own. tv_save's non-empty
     * check guarantees at least one element. Only specifications and services with a selected item
     * are sent, each with just its selected contents, and an empty result is sent as null.
     */
    private fun goodsUpdate() {
        val gson = GsonBuilder().create()
        val pictures = al.filter { supplyDTO!!.pictures.contains(it) } + alSubmit
        val fruit = supplyDTO!!.fruit!!
        val specification = fruit.specification.filter { s -> s.selectItems.any { it.isSelect } }.map { s ->
            SpecificationDTO().apply { name = s.name; required = s.required; items = s.selectItems.filter { it.isSelect }.map { it.content } } }
        val service = fruit.service.filter { s -> s.selectItems.any { it.isSelect } }.map { s ->
            ServiceDTO().apply { name = s.name; items = s.selectItems.filter { it.isSelect }.map { it.content } } }
        var dateStr: String? = null
        var xunStr: String? = null
        // A date is sent only for option 1 with a month set. Example: in current year Y with
        // current month 10, dateMonth 3 gives the string Y+1 then "-3", with no zero padding. A
        // dateXun outside 0..2 sends null.
        if (datePos == 1 && dateMonth != 0) {
            val calendar = Calendar.getInstance()
            dateStr = (calendar.get(Calendar.YEAR) + if (dateMonth < calendar.get(Calendar.MONTH) + 1) 1 else 0).toString() + "-" + dateMonth
            xunStr = when (dateXun) {
                0 -> getString(R.string.sellDateSelect_early)
                1 -> getString(R.string.sellDateSelect_midTerm)
                2 -> getString(R.string.sellDateSelect_late)
                else -> null
            }
        }
        // Empty strings become null through ifEmpty, and each non-empty unit is sent formatted
        // through sellPrice_yuan rather than raw.
        RetrofitUtil.getInstance().api
                .goodsUpdate(SharedPreferencesUtils.getParam(this@EditGoodsActivity, SharedPreferencesUtils.getToken(), "") as String, supplyDTO!!.id,
                        tv_title.text.toString(), null, pictures[0], gson.toJson(pictures), fruit.id, null,
                        province.ifEmpty { null }, city.ifEmpty { null }, area.ifEmpty { null },
                        priceFirst.ifEmpty { null }, if (priceFirstUnit.isEmpty()) null else getString(R.string.sellPrice_yuan, priceFirstUnit),
                        priceSecond.ifEmpty { null }, priceThird.ifEmpty { null },
                        if (priceSecondUnit.isEmpty()) null else getString(R.string.sellPrice_yuan, priceSecondUnit), priceForth.ifEmpty { null },
                        datePos + 1, dateStr, xunStr,
                        if (specification.isEmpty()) null else gson.toJson(specification), if (service.isEmpty()) null else gson.toJson(service),
                        address.ifEmpty { null }, features.ifEmpty { null })
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<SupplyDTO>(this@EditGoodsActivity) {
                    override fun successCallback(result: SupplyDTO) {
                        // Hands the server's updated listing back under "supply" with result code
                        // 1.
                        setResult(1, Intent().putExtra("supply", result))
                        finish()
                    }
                })
    }

    /**
     * Returns true for every item, but only the home button closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) finish()
        return true
    }
}
