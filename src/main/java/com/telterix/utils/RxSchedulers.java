package com.telterix.utils;

import io.reactivex.ae;
import io.reactivex.af;
import io.reactivex.z;

public class RxSchedulers {
    /**
     * Returns a new instance on each call; the element type T passes through unchanged.
     */
    public static <T> af<T, T> applySchedulers() {
        return new af<T, T>() {

            @Override
            public ae<T> apply(@io.reactivex.annotations.e z<T> upstream) {
                // Subscription and unsubscription share one scheduler, and downstream observes on
                // another.
                return upstream.subscribeOn(io.reactivex.h.b.b()).unsubscribeOn(io.reactivex.h.b.b())
                        .observeOn(io.reactivex.a.b.a.a());
            }

        };
    }
}
