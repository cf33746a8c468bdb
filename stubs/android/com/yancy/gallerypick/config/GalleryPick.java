/*
 * Stand-in for GalleryPick's picker (com.yancy.gallerypick), which no registry serves. This device
 * has no album to browse: open() hands back the whole choice through the config's IHandlerCallBack,
 * as the real picker does once the user has chosen: the config's path list (what was chosen before)
 * with the image files found in the folder named by the setting telterix.gallery added (sorted by
 * name, those not already in it, up to the configured number).
 */
package com.yancy.gallerypick.config;

import android.app.Activity;

import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryPick {
    private static final GalleryPick INSTANCE = new GalleryPick();
    private GalleryConfig galleryConfig;

    public static GalleryPick getInstance() {
        return INSTANCE;
    }

    public GalleryPick setGalleryConfig(GalleryConfig galleryConfig) {
        this.galleryConfig = galleryConfig;
        return this;
    }

    public GalleryConfig getGalleryConfig() {
        return galleryConfig;
    }

    public void open(Activity activity) {
        // Every callback runs on the calling thread before open returns, and the activity argument
        // goes unused, whereas GalleryPick's open starts its picker activity and reports only
        // after the user has chosen.
        IHandlerCallBack callBack = galleryConfig.getIHandlerCallBack();
        callBack.onStart();
        String folder = System.getProperty("telterix.gallery");
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files == null) {
            callBack.onError();
            callBack.onFinish();
            return;
        }
        Arrays.sort(files);
        int max = galleryConfig.isMultiSelect() ? galleryConfig.getMaxSize() : 1;
        List<String> chosen = new ArrayList<>(galleryConfig.getPathList());
        int before = chosen.size();
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (chosen.size() < max && f.isFile() && !chosen.contains(f.getAbsolutePath())
                    && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                chosen.add(f.getAbsolutePath());
            }
        }
        if (chosen.size() == before) {
            callBack.onCancel();
        } else {
            callBack.onSuccess(chosen);
        }
        callBack.onFinish();
    }
}
