/*
 * Shows a sample image and lets the user pick and upload a picture, then returns the result under
 * the result code uploadResult and closes. The class is open, so a subclass can override
 * uploadResult and example to reuse the same flow with another result code and another sample
 * image.
 */
package com.telterix.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.telterix.R
import com.telterix.utils.PictureUpload
import kotlinx.android.synthetic.main.activity_business_license.*

/**
 * 营业执照示例；上传后以 3 返回 "icon"（图片地址）和 "temp"（本地路径）
 */
open class BusinessLicenseActivity : AppCompatActivity() {
    protected open val uploadResult = 3
    protected open val example = R.mipmap.example_business_license

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_license)
        setSupportActionBar(tool_example)
        img_example.setImageResource(example)
        tv_upload.setOnClickListener {
            PictureUpload.pickAndUpload(this) { url, path ->
                setResult(uploadResult, Intent().putExtra("icon", url).putExtra("temp", path))
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }
}
