/*
 * Makes one centre-cropped ImageView and loads an address into it through Glide. createView must
 * run before updateUI, because imageView is lateinit and reading it unset throws.
 */
package com.telterix.views

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * 轮播图的一页：按地址加载网络图片
 */
class NetworkImageHolderView {
    private lateinit var imageView: ImageView

    fun createView(context: Context): View {
        imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return imageView
    }

    fun updateUI(context: Context, position: Int, data: String) {
        Glide.with(context).load(data).into(imageView)
    }
}
