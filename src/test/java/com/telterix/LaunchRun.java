/*
 * Starts the app's launcher activity under Robolectric twice in one test and prints, for each
 * start, the activity it built and the short class name of the next activity it started, if any.
 * The telterix.base system property must be set, or the test throws before anything is built.
 * Nothing is reset between the two passes, so anything the first start stores is still there for
 * the second, and the two printed paths can differ.
 */
package com.telterix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not part of the test run: starts the manifest's launcher activity twice against a running
 * backend (-Dtelterix.base) and prints the screens each start reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRun {
    @Test
    public void launch() throws Exception {
        // Only checks that the property exists; its value is not read here.
        if (System.getProperty("telterix.base") == null) {
            throw new IllegalStateException("give the running stand-in's address: -Dtelterix.base=http://127.0.0.1:<port>/horse-appint/");
        }
        Context context = RuntimeEnvironment.getApplication();
        for (String start : new String[]{"first start", "next start"}) {
            // The launcher intent comes from the package manager, so the starting class is
            // whatever the manifest marks as launcher. A manifest without one yields null, and the
            // component lookup below then throws.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            StringBuilder screens = new StringBuilder();
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            screens.append(activity.getClass().getSimpleName());
            Intent next = null;
            // Polls up to 100 rounds. Each round advances the main looper's clock 100 ms and
            // sleeps 20 ms of real time so replies from other threads can arrive. That is at most
            // 10 s of looper time and about 2 s of wall time, and polling stops at the first
            // started activity.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null) {
                screens.append(" -> ").append(next.getComponent().getShortClassName());
            }
            System.out.println(start + ": " + screens);
        }
    }
}
