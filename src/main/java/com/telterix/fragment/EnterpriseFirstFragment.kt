/*
 * Runs the first step of enterprise certification. It collects a company name, a legal person, a
 * code, a role choice and one or two pictures, then passes them to the host activity's goSecond. A
 * picked picture is shown at once, then goes through getQiNiuToken and postImg, which compress it
 * with Luban and upload it with Qiniu's UploadManager. The resulting URL is stored in pic1 or
 * pic2, chosen by clickPos. canGoNext checks the inputs again after text edits, role switches,
 * successful uploads and activity results, and enables tv_next only when the current role's
 * requirements are met.
 */
package com.telterix.fragment

import android.Manifest
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Build
import android.support.v7.widget.CardView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.tbruyelle.rxpermissions2.RxPermissions
import com.bumptech.glide.Glide
import com.qiniu.android.common.AutoZone
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.activity.BusinessLicenseActivity
import com.telterix.activity.EnterpriseCertificationActivity
import com.telterix.activity.PictureViewerActivity
import com.telterix.activity.PowerOfAttorneyActivity
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.QiNiuToken
import com.telterix.utils.GlideImageLoader
import com.telterix.utils.Logger
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.yancy.gallerypick.config.GalleryConfig
import com.yancy.gallerypick.inter.IHandlerCallBack

import java.io.File
import java.util.ArrayList
import java.util.Date

import top.zibin.luban.OnCompressListener

/**
 * Acts as its own click listener, so one onClick sorts all seven clickable views by id.
 */
class EnterpriseFirstFragment : LazyLoadFragment(),View.OnClickListener{
    // 0: legal person, 1: employee (also needs the power of attorney picture)
    private var pos = 1
    private lateinit var iHandlerCallBack: IHandlerCallBack
    private lateinit var galleryConfig: GalleryConfig
    /**
     * The cast runs on first use and throws ClassCastException if the host activity is any other
     * type.
     */
    private val ac by lazy {
        activity as EnterpriseCertificationActivity
    }
    private lateinit var uploadManager:UploadManager
    /**
     * Each holds the picture URL for its slot, from an upload or from the "icon" extra; null means
     * no picture yet, and canGoNext keeps tv_next disabled while a required one is null.
     */
    private var pic1:String? = null
    private var pic2:String? = null
    // Picture slot (0 or 1) the current pick or upload belongs to
    private var clickPos = 0
    /**
     * Set false when a token request starts and back to true when the upload finishes, either way,
     * or when the token request or the compression fails.
     * While false, taps on both picture cards are ignored, so clickPos cannot change under an
     * upload in flight.
     */
    private var canClick = true

    override fun initView(view: View?) {
        // The receiver is the root view, so listeners must name this@EnterpriseFirstFragment
        // explicitly; a null view throws here.
        view!!.run {
            findViewById<LinearLayout>(R.id.ll_legalPerson).setOnClickListener(this@EnterpriseFirstFragment)
            findViewById<LinearLayout>(R.id.ll_employee).setOnClickListener(this@EnterpriseFirstFragment)
            findViewById<TextView>(R.id.tv_next).setOnClickListener(this@EnterpriseFirstFragment)
            findViewById<ImageView>(R.id.img_licenseExample).setOnClickListener(this@EnterpriseFirstFragment)
            findViewById<ImageView>(R.id.img_powerExample).setOnClickListener(this@EnterpriseFirstFragment)
            findViewById<CardView>(R.id.card_pic1).setOnClickListener(this@EnterpriseFirstFragment)
            findViewById<CardView>(R.id.card_pic2).setOnClickListener(this@EnterpriseFirstFragment)
            // The three watchers are identical and call canGoNext on every change, so emptying any
            // field disables tv_next at once.
            findViewById<EditText>(R.id.edit_qiName).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    canGoNext()
                }
            })
            findViewById<EditText>(R.id.edit_legalPerson).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    canGoNext()
                }
            })
            findViewById<EditText>(R.id.edit_code).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    canGoNext()
                }
            })
        }
        // Must run before the builder below reads the lateinit iHandlerCallBack; reversing the
        // order would throw UninitializedPropertyAccessException.
        initGallery()
        galleryConfig = GalleryConfig.Builder()
                .imageLoader(GlideImageLoader())
                .iHandlerCallBack(iHandlerCallBack)
                .provider("com.telterix.fileprovider")
                .multiSelect(false)
                .crop(false)
                .isShowCamera(true)
                .filePath("/telterix/Pictures")
                .build()

        // Sizes are in bytes, 262144 per chunk and a 524288 threshold. If the telterix.upload
        // system property is set, its value becomes the only host of a FixedZone and HTTPS is
        // turned off; otherwise AutoZone and HTTPS are used.
        uploadManager = UploadManager(Configuration.Builder()
                .chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)
                .connectTimeout(10)
                .responseTimeout(60)
                .zone(System.getProperty("telterix.upload")?.let { FixedZone(arrayOf(it)) } ?: AutoZone.autoZone)
                .useHttps(System.getProperty("telterix.upload") == null)
                .build())

    }

     /**
      * Legal person (pos 0) needs the three fields plus pic1, and employee (pos 1) also needs
      * pic2. Any other pos leaves the button as it is. For example, with pos 1, all fields filled
      * and only pic1 set, tv_next stays disabled with the default background.
      */
     private fun canGoNext() {
         view!!.run {
             if (pos == 0) {
                 if (findViewById<EditText>(R.id.edit_qiName).text.isNotEmpty()
                         && findViewById<EditText>(R.id.edit_legalPerson).text.isNotEmpty()
                         && findViewById<EditText>(R.id.edit_code).text.isNotEmpty()
                         && pic1 != null) {
                     findViewById<TextView>(R.id.tv_next).isEnabled = true
                     findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.login_btn_bg)
                 } else {
                     findViewById<TextView>(R.id.tv_next).isEnabled = false
                     findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.find_password_btn_default_bg)
                 }
             } else if (pos == 1){
                 if (findViewById<EditText>(R.id.edit_qiName).text.isNotEmpty()
                         && findViewById<EditText>(R.id.edit_legalPerson).text.isNotEmpty()
                         && findViewById<EditText>(R.id.edit_code).text.isNotEmpty()
                         && pic1 != null
                         && pic2 != null) {
                     findViewById<TextView>(R.id.tv_next).isEnabled = true
                     findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.login_btn_bg)
                 } else {
                     findViewById<TextView>(R.id.tv_next).isEnabled = false
                     findViewById<TextView>(R.id.tv_next).setBackgroundResource(R.drawable.find_password_btn_default_bg)
                 }
             }
         }
    }

    private fun initGallery() {
        iHandlerCallBack = object : IHandlerCallBack {
            // With multiSelect off, only the first path is used. The local file is previewed into
            // the slot chosen by clickPos before the upload starts, so the preview can show while
            // pic1 or pic2 is still null.
            override fun onSuccess(photoList: List<String>) {
                if (clickPos == 0) {
                    Glide.with(ac)
                            .load(photoList.get(0))
                            .into(view!!.findViewById<ImageView>(R.id.img_pic1))
                } else if (clickPos == 1) {
                    Glide.with(ac)
                            .load(photoList.get(0))
                            .into(view!!.findViewById<ImageView>(R.id.img_pic2))
                }
                // The local path goes along unchanged, so the upload step can compress the
                // original file.
                getQiNiuToken(photoList[0])

            }

            override fun onCancel() {
            }

            override fun onFinish() {
            }

            override fun onError() {
            }

            override fun onStart() {
            }
        }
    }

    private fun getQiNiuToken(url: String) {
        // Locks both cards before the network call, so a second pick cannot change clickPos before
        // this upload is stored.
        canClick = false
        // The auth value is read from shared preferences under the key returned by getToken(),
        // with an empty string as default. The subscription is disposed at ON_DESTROY.
        RetrofitUtil.getInstance().api.qiniuToken(SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(),"") as String)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this@EnterpriseFirstFragment, Lifecycle.Event.ON_DESTROY)
                .subscribe(object: HandleResponseUtils<QiNiuToken>(ac){
                    override fun successCallback(result: QiNiuToken) {
                        // The token result carries both the upload auth and the domain later put
                        // in front of the key.
                        postImg(result, url)
                    }

                    // No upload follows, so the picture cards take taps again.
                    override fun failCallback(s: String?) {
                        super.failCallback(s)
                        canClick = true
                    }

                })
    }

    private fun postImg(token: QiNiuToken, path: String) {
        // The compressed copy is what gets uploaded; the original file is left as it is.
        top.zibin.luban.Luban.with(ac)
                .load(File(path))
                .setCompressListener(object : OnCompressListener{
                    override fun onStart() {
                    }

                    // Compression failure must also unlock the cards, or both stay unclickable.
                    override fun onError(e: Throwable?) {
                        canClick = true
                    }

                    override fun onSuccess(file: File) {
                        // The key comes from buildFileName, and the null last argument means no
                        // extra upload options. The handler receives the stored key, the response
                        // info and the JSON response.
                        uploadManager.put(file, buildFileName(file),
                                token.auth, UpCompletionHandler { key, info, res ->
                            if (info.isOK) {
                                Logger.info("Upload Success")
                                if (clickPos == 0) {
                                    // The URL is the domain followed by the key: domain "D/" and
                                    // key "android1700000000000.jpg" give
                                    // "D/android1700000000000.jpg". clickPos is read here, at
                                    // completion, which is why the cards stay locked until now.
                                    pic1 = token.domain + key
                                } else if (clickPos == 1) {
                                    pic2 = token.domain + key
                                }
                                canClick = true
                                // The screen may be gone by the time the upload ends.
                                if (view != null) canGoNext()
                            } else {
                                canClick = true
                                Logger.info("Upload Fail")
                            }
                            Logger.info("$key,\r\n $info,\r\n $res")
                        }, null)
                    }

                })
                .launch()
    }

    private fun buildFileName(file: File) = run {
        // The suffix is everything after the first dot. "IMG_1.jpg" gives "jpg", "a.b.png" gives
        // "b.png", and a name with no dot gives the whole name, since indexOf returns -1 and -1 +
        // 1 is 0. The result is "android" plus the current epoch milliseconds.
        val suffix = file.name.substring(file.name.indexOf(".", 0, false) + 1)
        "android${Date().time}.$suffix"
    }


    /**
     * Taps on a role that is already selected do nothing, and picture taps are dropped while
     * canClick is false.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_legalPerson -> {
                // The radio icons swap, and the power-of-attorney divider and row are hidden. pic2
                // is kept, so switching back to employee restores it.
                if (pos != 0) {
                    view!!.run {
                        findViewById<ImageView>(R.id.img_legalPerson)
                                .setImageResource(R.drawable.ic_pay_selected)
                        findViewById<ImageView>(R.id.img_employee)
                                .setImageResource(R.drawable.ic_pay_select)
                        findViewById<View>(R.id.v_power).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_power).visibility = View.GONE
                    }
                    // pos must be updated before canGoNext, which decides the requirements from
                    // it.
                    pos = 0

                    canGoNext()
                }
            }
            R.id.ll_employee -> {
                if (pos != 1) {
                    view!!.run {
                        findViewById<ImageView>(R.id.img_legalPerson)
                                .setImageResource(R.drawable.ic_pay_select)
                        findViewById<ImageView>(R.id.img_employee)
                                .setImageResource(R.drawable.ic_pay_selected)
                        findViewById<View>(R.id.v_power).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_power).visibility = View.VISIBLE
                    }
                    pos = 1
                    canGoNext()
                }
            }
            R.id.tv_next -> {
                view!!.run {
                    // Both pictures are always passed along with pos. pic2 can still be set under
                    // pos 0 if it was uploaded before the role was switched.
                    ac.goSecond(findViewById<EditText>(R.id.edit_qiName).text.toString(),
                            findViewById<EditText>(R.id.edit_legalPerson).text.toString(),
                            findViewById<EditText>(R.id.edit_code).text.toString(),
                            pos, pic1, pic2)
                }
            }
            // Every activity started here uses request code 0, so onActivityResult distinguishes
            // outcomes only by resultCode.
            R.id.img_licenseExample -> startActivityForResult(Intent(ac, BusinessLicenseActivity::class.java), 0)
            R.id.img_powerExample -> startActivityForResult(Intent(ac, PowerOfAttorneyActivity::class.java), 0)
            R.id.card_pic1 -> {
                if (canClick) {
                    clickPos = 0
                    // A slot that already has a picture opens the viewer with its URL instead of
                    // the gallery. The viewer's result code then clears or replaces that slot.
                    if (pic1 != null) {
                        val pics = ArrayList<String>()
                        pics.add(pic1!!)
                        val intent = Intent(ac, PictureViewerActivity::class.java)
                        intent.putStringArrayListExtra("pic", pics)
                        startActivityForResult(intent, 0)
                    } else {
                        startAlbum()
                    }
                }
            }
            R.id.card_pic2 -> {
                if (canClick) {
                    clickPos = 1
                    if (pic2 != null) {
                        val pics = ArrayList<String>()
                        pics.add(pic2!!)
                        val intent = Intent(ac, PictureViewerActivity::class.java)
                        intent.putStringArrayListExtra("pic", pics)
                        startActivityForResult(intent, 0)
                    } else {
                        startAlbum()
                    }
                }
            }
        }
    }

    private fun startAlbum() {
        // From Android M on, camera and storage permissions are requested at runtime. The combined
        // result is true only if all three are granted; otherwise a toast is shown and the gallery
        // stays closed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions(ac)
                    .request(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { granted ->
                        if (granted!!) {
                            // Turns off opening the camera directly on the shared config's builder
                            // before handing the config to GalleryPick.
                            galleryConfig.builder.isOpenCamera(false).build()
                            com.yancy.gallerypick.config.GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(ac)
                        } else {
                            Toast.makeText(ac, R.string.permission_album, Toast.LENGTH_SHORT).show()
                        }
                    }
        } else {
            galleryConfig.builder.isOpenCamera(false).build()
            com.yancy.gallerypick.config.GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(ac)
        }
    }

    // 9 clears the current slot; 3 and 4 deliver an uploaded picture ("icon") and its preview ("temp") for slot 1 and 2
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 9 relies on clickPos still holding the slot whose card opened the viewer. Codes 3
        // and 4 name their slot themselves and expect a non-null Intent.
        if (resultCode == 9) {
            if (clickPos == 0) {
                pic1 = null
                view!!.findViewById<ImageView>(R.id.img_pic1).setImageResource(R.drawable.ic_publish_goods_camera)
            } else if (clickPos == 1) {
                pic2 = null
                view!!.findViewById<ImageView>(R.id.img_pic2).setImageResource(R.drawable.ic_publish_goods_camera)
            }
        } else if (resultCode == 3) {
            pic1 = data!!.getStringExtra("icon")
            Glide.with(ac).load(data.getStringExtra("temp"))
                    .into(view!!.findViewById<ImageView>(R.id.img_pic1))
        } else if (resultCode == 4) {
            pic2 = data!!.getStringExtra("icon")
            Glide.with(ac).load(data.getStringExtra("temp"))
                    .into(view!!.findViewById<ImageView>(R.id.img_pic2))
        }
        // Runs for every result, including unknown codes, so the button state always matches the
        // current pictures.
        canGoNext()
    }

    /**
     * Supplies the layout resource for the base fragment to inflate.
     */
    override fun getLayout() = R.layout.fragment_enterprise_first
}
