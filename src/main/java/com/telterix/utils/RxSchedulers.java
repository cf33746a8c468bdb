/*
 * Supplies an ObservableTransformer, applied through Observable.compose, that subscribes and
 * disposes on the io scheduler and delivers results on the Android main thread; switchThread is an
 * identical alias.
 */
package com.telterix.utils;

import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observable;

public class RxSchedulers {
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {

            @Override
            public ObservableSource<T> apply(@io.reactivex.annotations.NonNull Observable<T> upstream) {
                // observeOn comes last, so only downstream emissions move to the main thread.
                return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io()).unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }

        };
    }

    public static <T> ObservableTransformer<T, T> switchThread() { return applySchedulers(); }
}
