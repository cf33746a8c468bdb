/*
 * Runs a chain of asynchronous steps: request camera and storage permissions, open a single-choice
 * gallery, fetch an upload token from the backend, compress the picked file with Luban, then put
 * it to Qiniu. Each step starts from the callback of the one before, so done is reached only after
 * all of them succeed. A refused permission shows a toast, and an upload whose info is not OK ends
 * the chain without calling done.
 */
package com.telterix.utils

import android.Manifest
import android.arch.lifecycle.Lifecycle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import com.qiniu.android.common.AutoZone
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.QiNiuToken
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.yancy.gallerypick.config.GalleryConfig
import com.yancy.gallerypick.config.GalleryPick
import com.yancy.gallerypick.inter.IHandlerCallBack
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.Date

/**
 * 选一张图片，压缩后上传到七牛；成功后交回图片地址（域名 + key）和本地路径
 */
object PictureUpload {

    fun pickAndUpload(activity: AppCompatActivity, done: (url: String, path: String) -> Unit) {
        // RxPermissions emits true only when all three permissions are granted; a single refusal
        // takes the toast branch.
        RxPermissions(activity).request(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        GalleryPick.getInstance().setGalleryConfig(GalleryConfig.Builder()
                                .imageLoader(GlideImageLoader())
                                .iHandlerCallBack(object : IHandlerCallBack {
                                    override fun onSuccess(photoList: List<String>) {
                                        // With multiSelect(false) the list holds one path, and its
                                        // first entry is the file uploaded.
                                        upload(activity, photoList[0], done)
                                    }

                                    override fun onStart() {}
                                    override fun onCancel() {}
                                    override fun onFinish() {}
                                    override fun onError() {}
                                })
                                .provider("com.telterix.fileprovider")
                                .multiSelect(false)
                                .build()).open(activity)
                    } else {
                        Toast.makeText(activity, R.string.permission_album, Toast.LENGTH_SHORT).show()
                    }
                }
    }

    private fun upload(activity: AppCompatActivity, path: String, done: (url: String, path: String) -> Unit) {
        // The stored login token defaults to an empty string when none is saved, and the request
        // is disposed once the activity reaches ON_DESTROY.
        RetrofitUtil.getInstance().api.qiniuToken(SharedPreferencesUtils.getParam(activity, SharedPreferencesUtils.TOKEN, "") as String)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(activity, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<QiNiuToken>(activity) {
                    override fun successCallback(result: QiNiuToken) {
                        Luban.with(activity).load(File(path)).setCompressListener(object : OnCompressListener {
                            override fun onStart() {}
                            override fun onError(e: Throwable?) {}
                            // The key is "android", then the current epoch milliseconds, then the
                            // compressed file's extension, so a jpg compressed at millis t becomes
                            // android<t>.jpg. The callback joins domain and key with nothing
                            // between them, so domain must already end in any separator the
                            // address needs. It passes on the original path, not the compressed
                            // file's.
                            override fun onSuccess(file: File) {
                                // When the system property telterix.upload is set, uploads go to
                                // that single host over plain HTTP; when it is absent, the zone is
                                // detected automatically and HTTPS is used.
                                UploadManager(Configuration.Builder()
                                        .zone(System.getProperty("telterix.upload")?.let { FixedZone(arrayOf(it)) } ?: AutoZone.autoZone)
                                        .useHttps(System.getProperty("telterix.upload") == null)
                                        .build())
                                        .put(file, "android${Date().time}.${file.extension}", result.auth, UpCompletionHandler { key, info, _ ->
                                            if (info.isOK) done(result.domain + key, path)
                                        }, null)
                            }
                        }).launch()
                    }
                })
    }
}
