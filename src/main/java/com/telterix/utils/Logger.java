/*
 * Static wrappers over android.util.Log that drop every message while the public enabled flag is
 * false. The untagged methods log under the fixed tag "cwr", and the WithTag variants take the
 * caller's tag. A change to enabled takes effect on the next call.
 */
package com.telterix.utils;

import android.util.Log;

public class Logger
{
    /** 添加可控制LOG输出开关变量 */
    public static boolean enabled = true;

    // 定义LOG输出的TAG
    private static final String TAG = "cwr";

    private Logger()
    {
        // Throwing here blocks instances even through reflection, since every method is static.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void info(String msg)
    {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Short alias that behaves exactly like info.
     */
    public static void i(String msg) { info(msg); }

    public static void debug(String msg)
    {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String msg)
    {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }

    public static void verbose(String msg)
    {
        if (enabled) {
            Log.v(TAG, msg);
        }
    }

    public static void infoWithTag(String tag, String msg)
    {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void debugWithTag(String tag, String msg)
    {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void errorWithTag(String tag, String msg)
    {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void verboseWithTag(String tag, String msg)
    {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

}
