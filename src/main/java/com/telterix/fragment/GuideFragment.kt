/*
 * Fills one page of a guide screen by inflating fragment_guide and setting its icon and word
 * ImageViews to the images that match the "pos" argument.
 */
package com.telterix.fragment

import android.view.View
import android.widget.ImageView
import com.telterix.R

class GuideFragment : LazyLoadFragment() {
    override fun getLayout(): Int {
        return R.layout.fragment_guide
    }

    override fun initView(view: View?) {
        // A missing arguments bundle or an absent "pos" key both give 0, so the first page's
        // images are the default.
        val page = arguments?.getInt("pos", 0) ?: 0
        view!!.apply {
            // Only 0, 1 and 2 set images; any other value leaves both ImageViews as the layout
            // defines them.
            when (page) {
                0 -> {
                    findViewById<ImageView>(R.id.img_icon).setImageResource(R.mipmap.guide_image01)
                    findViewById<ImageView>(R.id.img_word).setImageResource(R.mipmap.guide_word01)
                }
                1 -> {
                    findViewById<ImageView>(R.id.img_icon).setImageResource(R.mipmap.guide_image02)
                    findViewById<ImageView>(R.id.img_word).setImageResource(R.mipmap.guide_word02)
                }
                2 -> {
                    findViewById<ImageView>(R.id.img_icon).setImageResource(R.mipmap.guide_image03)
                    findViewById<ImageView>(R.id.img_word).setImageResource(R.mipmap.guide_word03)
                }
            }

        }
    }


}
