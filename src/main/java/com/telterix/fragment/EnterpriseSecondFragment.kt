/*
 * Runs the second step of enterprise certification: it collects a name, a card number and three
 * pictures, then submits them together with values the host activity gathered earlier. A tap on an
 * empty picture slot opens the gallery picker; the picked file is previewed, its path goes to a
 * token request, and the file is then compressed with Luban and uploaded to Qiniu, with the
 * resulting URL stored in pic1, pic2 or pic3. clickPos is set when a slot is tapped and read later
 * by the picker, upload and viewer callbacks to decide which slot they update. canClick locks the
 * slots while a token request, compression or upload is under way. canGoNext enables submit only
 * when all five inputs are present.
 */
package com.telterix.fragment

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Build
import android.support.v7.widget.CardView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions
import com.qiniu.android.common.AutoZone
import com.qiniu.android.common.FixedZone
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.activity.CertifiedSuccessActivity
import com.telterix.activity.EnterpriseCertificationActivity
import com.telterix.activity.PictureViewerActivity
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.QiNiuToken
import com.telterix.utils.GlideImageLoader
import com.telterix.utils.Logger
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.yancy.gallerypick.config.GalleryConfig
import com.yancy.gallerypick.config.GalleryPick
import com.yancy.gallerypick.inter.IHandlerCallBack

import io.reactivex.functions.Consumer

import java.io.File
import java.util.Date

import org.json.JSONObject

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class EnterpriseSecondFragment : LazyLoadFragment(), View.OnClickListener {

    /**
     * Resolved lazily on first use, so the host must be an EnterpriseCertificationActivity by then
     * or the cast throws.
     */
    private val ac by lazy { activity as EnterpriseCertificationActivity }

    private lateinit var iHandlerCallBack: IHandlerCallBack
    private lateinit var galleryConfig: GalleryConfig
    lateinit var uploadManager: UploadManager
    /**
     * Each slot's URL, built from the token domain plus the upload key; it stays null until that
     * slot's upload succeeds or after the viewer clears it.
     */
    var pic1: String? = null
    var pic2: String? = null
    var pic3: String? = null
    /**
     * Set false in getQiNiuToken and back to true on each ending of the token, compression or
     * upload chain; only the three picture cards check it, not submit.
     */
    var canClick = true
    // 5, 6 and 7 stand for the first, second and third picture slot
    var clickPos = 0

    /**
     * Either text change re-evaluates the submit button, so the button tracks the fields as the
     * user types.
     */
    override fun initView(view: View?) {
        view!!.findViewById<CardView>(R.id.card_pic1).setOnClickListener(this)
        view.findViewById<CardView>(R.id.card_pic2).setOnClickListener(this)
        view.findViewById<CardView>(R.id.card_pic3).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        view.findViewById<EditText>(R.id.edit_name).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                canGoNext()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        view.findViewById<EditText>(R.id.edit_card).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                canGoNext()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // Must run before the builder below, because it assigns the lateinit iHandlerCallBack that
        // the builder reads.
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

        // Uploads use 256 KB chunks, with a put threshold of 512 KB, and timeouts of 10 for
        // connect and 60 for the response. If the system property telterix.upload is set, its
        // value becomes the single host of a FixedZone and HTTPS is turned off; otherwise the zone
        // is resolved by AutoZone over HTTPS.
        uploadManager = UploadManager(Configuration.Builder().chunkSize(1024 * 256).putThreshhold(1024 * 512).connectTimeout(10).responseTimeout(60).zone(System.getProperty("telterix.upload")?.let { FixedZone(arrayOf(it)) } ?: AutoZone.autoZone).useHttps(System.getProperty("telterix.upload") == null).build())
    }

    private fun initGallery() {
        iHandlerCallBack = object : IHandlerCallBack {
            // Only the first path is used because the picker is single-select. The preview is
            // shown at once, but the slot's pic field is set only after the later upload succeeds.
            override fun onSuccess(photoList: List<String>) {
                if (clickPos == 5) {
                    Glide.with(ac).load(photoList[0]).into(view!!.findViewById<ImageView>(R.id.img_pic1))
                } else if (clickPos == 6) {
                    Glide.with(ac).load(photoList[0]).into(view!!.findViewById<ImageView>(R.id.img_pic2))
                } else if (clickPos == 7) {
                    Glide.with(ac).load(photoList[0]).into(view!!.findViewById<ImageView>(R.id.img_pic3))
                }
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

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.card_pic1 -> {
                if (canClick) {
                    clickPos = 5
                    // A slot that already holds an uploaded URL opens the viewer with that one URL
                    // under the key "pic" and request code 0; an empty slot opens the picker
                    // instead.
                    if (pic1 != null) {
                        val picList = ArrayList<String>()
                        picList.add(pic1!!)
                        val intent = Intent(ac, PictureViewerActivity::class.java)
                        intent.putStringArrayListExtra("pic", picList)
                        startActivityForResult(intent, 0)
                    } else {
                        startAlbum()
                    }
                }
            }
            R.id.card_pic2 -> {
                if (canClick) {
                    clickPos = 6
                    if (pic2 != null) {
                        val picList = ArrayList<String>()
                        picList.add(pic2!!)
                        val intent = Intent(ac, PictureViewerActivity::class.java)
                        intent.putStringArrayListExtra("pic", picList)
                        startActivityForResult(intent, 0)
                    } else {
                        startAlbum()
                    }
                }
            }
            R.id.card_pic3 -> {
                if (canClick) {
                    clickPos = 7
                    if (pic3 != null) {
                        val picList = ArrayList<String>()
                        picList.add(pic3!!)
                        val intent = Intent(ac, PictureViewerActivity::class.java)
                        intent.putStringArrayListExtra("pic", picList)
                        startActivityForResult(intent, 0)
                    } else {
                        startAlbum()
                    }
                }
            }
            R.id.tv_submit -> {
                certifited()
            }
        }
    }

    private fun certifited() {
        // The request combines the activity's fields from the earlier step (identity is sent plus
        // one) with this screen's card number and the three uploaded URLs; the user token comes
        // from shared preferences, defaulting to an empty string.
        RetrofitUtil.getInstance().getAPI().certified(SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String,
                ac.qiName, ac.code, ac.pic1, ac.pic2,
                ac.identity + 1, ac.legalPerson, view!!.findViewById<EditText>(R.id.edit_card).text.toString(), pic1, pic2, pic3)
                .compose(RxSchedulers.switchThread()).bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(ac) {
                    // Opens the success screen with pos 1 and finishes the host activity, so Back
                    // does not return to the form.
                    override fun successCallback() {
                        val intent = Intent(ac, CertifiedSuccessActivity::class.java)
                        intent.putExtra("pos", 1)
                        startActivity(intent)
                        ac.finish()
                    }
                })
    }

    /**
     * Submit is enabled only when both text fields are non-empty and all three pic fields are
     * non-null; otherwise it is disabled and given the default background.
     */
    internal fun canGoNext() {
        if (view!!.findViewById<EditText>(R.id.edit_name).text.isNotEmpty() && view!!.findViewById<EditText>(R.id.edit_card).text.isNotEmpty()
                && pic1 != null && pic2 != null && pic3 != null) {
            view!!.findViewById<TextView>(R.id.tv_submit).isEnabled = true
            view!!.findViewById<TextView>(R.id.tv_submit).setBackgroundResource(R.drawable.login_btn_bg)
        } else {
            view!!.findViewById<TextView>(R.id.tv_submit).isEnabled = false
            view!!.findViewById<TextView>(R.id.tv_submit).setBackgroundResource(R.drawable.find_password_btn_default_bg)
        }
    }

    /**
     * Locks the slots before the network call; the success path passes the token and local path on
     * to postImg, which unlocks the slots when it finishes.
     */
    private fun getQiNiuToken(url: String) {
        canClick = false
        RetrofitUtil.getInstance().getAPI().qiniuToken(
                SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String).compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<QiNiuToken>(ac) {
                    override fun successCallback(result: QiNiuToken) {
                        postImg(result, url)
                    }

                    // No upload follows, so the slot cards take taps again.
                    override fun failCallback(s: String?) {
                        super.failCallback(s)
                        canClick = true
                    }
                })

    }

    /**
     * The Luban-compressed copy is what gets uploaded, not the picked file itself.
     */
    internal fun postImg(token: QiNiuToken, url: String) {
        Luban.with(ac).load(File(url)).setCompressListener(object : OnCompressListener {
            override fun onStart() {
            }

            override fun onSuccess(file: File) {
                // The key comes from buildFileName, the token's auth string serves as the upload
                // token, and no extra upload options are passed.
                uploadManager.put(file, buildFileName(file), token.getAuth(), object : UpCompletionHandler {
                    override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
                        // Uses clickPos as it stands when the upload completes to choose the slot.
                        // The domain and key are joined with no separator, so a domain D and key K
                        // give "DK".
                        if (info!!.isOK) {
                            Logger.info("Upload Success")
                            if (clickPos == 5) {
                                pic1 = token.getDomain() + key
                            } else if (clickPos == 6) {
                                pic2 = token.getDomain() + key
                            } else if (clickPos == 7) {
                                pic3 = token.getDomain() + key
                            }
                            canClick = true
                            // The screen may be gone by the time the upload ends.
                            if (view != null) canGoNext()
                        } else {
                            // A failed upload leaves the slot's pic field unchanged, although the
                            // preview already shows the new picture.
                            canClick = true
                            Logger.info("Upload Fail")
                        }
                        Logger.info(key + ",\r\n " + info + ",\r\n " + response)
                    }

                }, null)
            }

            override fun onError(e: Throwable?) {
                canClick = true
            }

        }).launch()
    }

    /**
     * Yields "android", the current epoch milliseconds, a dot, and everything after the first dot
     * of the name. For example, "a.tar.gz" gives android<millis>.tar.gz; a name without a dot
     * gives indexOf -1, so substring(0) keeps the whole name.
     */
    internal fun buildFileName(file: File): String {

        return "android" + Date().time.toString() + "." + file.name.substring(file.name.indexOf(".") + 1)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_enterprise_second
    }

    private fun startAlbum() {
        // From API 23, the camera and storage permissions are requested at runtime first, and a
        // denial only shows a toast; below that, the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions(ac)
                    .request(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(object : Consumer<Boolean> {
                        override fun accept(granted: Boolean?) {
                            if (granted!!) {
                                // Turns camera-opening off on the shared builder before the picker
                                // opens with galleryConfig.
                                galleryConfig.builder.isOpenCamera(false).build()
                                GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(ac)
                            } else {
                                Toast.makeText(ac, R.string.permission_album, Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
        } else {
            galleryConfig.builder.isOpenCamera(false).build()
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(ac)
        }
    }

    /**
     * Result code 9 clears the slot chosen by clickPos and restores its placeholder image; request
     * code is not checked. canGoNext always runs afterwards, so clearing a slot disables submit.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == 9) {
            if (clickPos == 5) {
                pic1 = null
                view!!.findViewById<ImageView>(R.id.img_pic1).setImageResource(R.mipmap.mine_identification_idcard01)
            } else if (clickPos == 6) {
                pic2 = null
                view!!.findViewById<ImageView>(R.id.img_pic2).setImageResource(R.mipmap.mine_identification_idcard02)
            } else if (clickPos == 7) {
                pic3 = null
                view!!.findViewById<ImageView>(R.id.img_pic3).setImageResource(R.mipmap.mine_identification_idcard03)
            }
        }
        canGoNext()
    }
}
