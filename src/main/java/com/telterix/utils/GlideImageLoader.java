/*
 * Adapts Glide to the gallery-pick ImageLoader so the picker's images load center-cropped, with
 * gallery_pick_photo shown until loading finishes; the width and height passed in are not used.
 */
package com.telterix.utils;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.telterix.R;
import com.yancy.gallerypick.inter.ImageLoader;
import com.yancy.gallerypick.widget.GalleryImageView;

public class GlideImageLoader implements ImageLoader {
    private static final String TAG = "GlideImageLoader";

    @Override
    public void displayImage(Activity activity, Context context, String path, GalleryImageView galleryImageView, int width, int height) {
        //Glide 加载图片简单用法
        Glide.with(context).load(path).placeholder(R.mipmap.gallery_pick_photo).centerCrop().into(galleryImageView);
    }
    /**
     * Left empty, so a cache-clearing request from the picker has no effect.
     */
    @Override
    public void clearMemoryCache() {
    }
}
