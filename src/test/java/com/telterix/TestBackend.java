/*
 * Starts one in-process BackendServer the first time the class is used and publishes its address
 * through the telterix.base and telterix.upload system properties, so the app must read them only
 * after this class has loaded. Between tests, reset restores the server's store and turns offline
 * mode back on-line. Tests can make Rx work run on the calling thread and log in a seeded user by
 * binding a fresh token and writing it into the app's shared preferences.
 */
package com.telterix;

import android.content.Context;

import com.telterix.backend.BackendServer;
import com.telterix.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.nio.file.Paths;

import io.reactivex.Observable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The backend stand-in, started once in-process; telterix.base points the app at it. */
public final class TestBackend {
    /**
     * Shared by every test in the JVM; its store is the only state reset between tests.
     */
    public static final BackendServer SERVER;

    static {
        try {
            // The properties below are read back from SERVER after start, because with port 0 the
            // actual port is known only once the server runs.
            SERVER = BackendServer.start(0, Paths.get("stubs/backend/seed.json"));
        } catch (IOException e) {
            // A failed start makes the class unusable: the first use throws this error and every
            // later use throws NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("telterix.base", SERVER.base());
        System.setProperty("telterix.upload", "127.0.0.1:" + SERVER.port());
    }

    private TestBackend() {
    }

    public static void reset() throws IOException {
        SERVER.store().reset();
        // Also leaves offline mode, so a test that ended offline does not break the next one.
        offline(false);
    }

    /** While on, every call the app makes fails as it does without a network. */
    public static void offline(boolean on) {
        // The assembly hook sees every Observable as it is built, and those whose class is in the
        // retrofit2 package are swapped for one that fails with IOException; others pass through,
        // and null removes the hook. Only Observables assembled while the hook is on are affected.
        RxJavaPlugins.setOnObservableAssembly(on ? o -> o.getClass().getName().startsWith("retrofit2.")
                ? Observable.error(new IOException("offline")) : o : null);
    }

    /** Runs the calls and their callbacks on the calling thread. */
    public static void trampoline() {
        // Both handlers ignore the scheduler they are given, so work subscribed on io and observed
        // on the main thread runs inline, and its result is in place when the triggering call
        // returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    /** Issues a token bound to the seeded user of that mobile and stores it as the app does. */
    public static String loginAs(Context context, String mobile) {
        // The token is bound to the user's id on the server first; the app then reads both from
        // the token and userId preference keys.
        int id = SERVER.store().userByMobile(mobile).get("id").getAsInt();
        String token = SERVER.store().issueToken();
        SERVER.store().bind(token, id);
        SharedPreferencesUtils.Companion.setParam(context, SharedPreferencesUtils.token, token);
        SharedPreferencesUtils.Companion.setParam(context, SharedPreferencesUtils.userId, id);
        return token;
    }
}
