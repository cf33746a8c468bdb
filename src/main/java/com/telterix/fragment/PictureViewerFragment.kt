/*
 * initView arrives through LazyLoadFragment only once the page is visible, so pager pages that are
 * off screen load no image.
 */
package com.telterix.fragment

import android.view.View
import com.bumptech.glide.Glide
import com.telterix.R
import kotlinx.android.synthetic.main.fragment_picture_viewer.*

/**
 * 图片浏览的一页，参数 "img" 为图片地址
 */
class PictureViewerFragment : LazyLoadFragment() {
    override fun getLayout() = R.layout.fragment_picture_viewer

    override fun initView(view: View?) {
        // arguments!! throws when the fragment was created without arguments; Glide is bound to
        // this fragment, so the load follows its lifecycle.
        Glide.with(this).load(arguments!!.getString("img")).into(img_picture)
    }
}
