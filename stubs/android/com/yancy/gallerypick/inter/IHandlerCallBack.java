/*
 * Stand-in for GalleryPick's IHandlerCallBack (com.yancy.gallerypick), which no registry serves:
 * what the picker reports to its caller.
 */
package com.yancy.gallerypick.inter;

import java.util.List;

public interface IHandlerCallBack {
    void onStart();

    void onSuccess(List<String> photoList);

    void onCancel();

    void onFinish();

    void onError();
}
