/*
 * Keeps one process-wide SuccessCallback that callers register through getInstance().setCallback
 * and fire later with notifySuccess.
 */
package com.telterix.utils;

/**
 * 保存一个共享的成功回调
 */

public class CallbackHolder {

    private static CallbackHolder instance;
    private SuccessCallback callback;

    private CallbackHolder() {
    }

    public static CallbackHolder getInstance() {
        if (instance == null) {
            synchronized (CallbackHolder.class) {
                instance = new CallbackHolder();
            }
        }

        return instance;
    }

    /**
     * Does nothing when no callback is registered; setCallback replaces any earlier one, so only
     * the most recent registrant is notified.
     */
    public void notifySuccess() {
        if (callback != null) {
            callback.handleSuccess();
        }
    }

    public SuccessCallback getCallback() {
        return this.callback;
    }

    public void setCallback(SuccessCallback callback) {
        this.callback = callback;
    }

    public interface SuccessCallback {
        public void handleSuccess();
    }
}
