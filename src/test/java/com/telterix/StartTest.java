/*
 * Drives startup, guide, login and main-screen flows against TestBackend's server, with
 * Robolectric supplying activities, the main looper and toasts. Before each test, setUp calls
 * TestBackend.reset and trampoline and takes the application context. Tests seed preferences
 * through pref and setPref, run the splash with launch, then check the started activity's class,
 * the preferences written and the server store's tokens. Several tests launch twice and depend on
 * the state the first launch left behind.
 */
package com.telterix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.support.v4.view.ViewPager;

import com.telterix.activity.GuideActivity;
import com.telterix.activity.LoginActivity;
import com.telterix.activity.MainActivity;
import com.telterix.activity.WelcomeActivity;
import com.telterix.api.HandleResponseUtils;
import com.telterix.api.RetrofitUtil;
import com.telterix.bean.UserDTO;
import com.telterix.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        TestBackend.trampoline();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Goes through the Kotlin companion; the result is an Object, so callers cast it to the type
     * they stored.
     */
    private Object pref(String key, Object def) {
        return SharedPreferencesUtils.Companion.getParam(context, key, def);
    }

    private void setPref(String key, Object value) {
        SharedPreferencesUtils.Companion.setParam(context, key, value);
    }

    /** Runs the splash to its end and returns the activity it started, or null. */
    private Intent launch() {
        // setup drives the activity through create, start and resume before the clock advances.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Three seconds of looper time let the splash delay and any queued backend callbacks run;
        // anything scheduled later is not reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        if (next != null) {
            // Any start must come with the splash finishing itself; a null result, as in the
            // offline case, skips this check.
            assertTrue(welcome.isFinishing());
        }
        return next;
    }

    private static String component(Intent intent) {
        // Throws on a null intent, so it is only called where a start is expected.
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstLaunchFetchesTokenAndOpensGuideThenMain() {
        // With no token and firstOpen unset, the splash goes to the guide after the fetched token
        // exists in the server store.
        assertEquals(GuideActivity.class.getName(), component(launch()));
        String token = (String) pref(SharedPreferencesUtils.token, "");
        assertTrue(TestBackend.SERVER.store().tokens.containsKey(token));
        assertTrue((Boolean) pref(SharedPreferencesUtils.Companion.getFirstOpen(), false));

        // firstOpen is now true, so clearing only the token makes the second launch fetch again
        // and route to main.
        setPref(SharedPreferencesUtils.token, "");
        assertEquals(MainActivity.class.getName(), component(launch()));
    }

    @Test
    public void laterLaunchChecksStoredToken() {
        setPref(SharedPreferencesUtils.Companion.getFirstOpen(), true);
        String issued = TestBackend.SERVER.store().issueToken();
        setPref(SharedPreferencesUtils.token, issued);
        assertEquals(MainActivity.class.getName(), component(launch()));
        // A token the server knows is kept unchanged.
        assertEquals(issued, pref(SharedPreferencesUtils.token, ""));

        setPref(SharedPreferencesUtils.token, "unknown");
        assertEquals(MainActivity.class.getName(), component(launch()));
        String fresh = (String) pref(SharedPreferencesUtils.token, "");
        // An unknown token is replaced by a fresh one that the store holds.
        assertNotEquals("unknown", fresh);
        assertTrue(TestBackend.SERVER.store().tokens.containsKey(fresh));
    }

    @Test
    public void loggedInLaunchOpensMarketOnceOrClearsRejectedUser() {
        setPref(SharedPreferencesUtils.Companion.getFirstOpen(), true);
        TestBackend.loginAs(context, "13800000001");
        // With the flag set, main opens at position 1 and the flag is cleared, so it acts once.
        setPref(SharedPreferencesUtils.Companion.getGetuiClick(), true);
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), component(next));
        // The default 0 means a missing extra fails the check.
        assertEquals(1, next.getIntExtra("pos", 0));
        assertFalse((Boolean) pref(SharedPreferencesUtils.Companion.getGetuiClick(), true));

        // The token exists on the server but has no user bound, which the launch treats as a
        // rejected user.
        String unbound = TestBackend.SERVER.store().issueToken();
        setPref(SharedPreferencesUtils.token, unbound);
        setPref(SharedPreferencesUtils.Companion.getMid(), "m1");
        assertEquals(MainActivity.class.getName(), component(launch()));
        // The defaults 0 and "x" differ from the expected values, so these pass only if -1 and ""
        // were actually written.
        assertEquals(-1, pref(SharedPreferencesUtils.userId, 0));
        assertEquals("", pref(SharedPreferencesUtils.Companion.getMid(), "x"));
        assertNotEquals(unbound, pref(SharedPreferencesUtils.token, ""));
    }

    @Test
    public void offlineLaunchOnlyToasts() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means launch returns null and only the connectError toast appears.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(launch());
        assertEquals(context.getString(R.string.connectError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideLoadsPagesLazilyAndGoesToMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The test assumes the pager's second child is page 1 once idle has let it load.
        ImageView icon = pager.getChildAt(1).findViewById(R.id.img_icon);
        assertEquals(R.mipmap.guide_image02, shadowOf(icon.getDrawable()).getCreatedFromResId());

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // On the last page the go button replaces skip, and the third dot shows the selected
        // drawable.
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_go).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.tv_skip).getVisibility());
        ImageView dot = guide.findViewById(R.id.img_point3);
        assertEquals(R.drawable.guide_point_select, shadowOf(dot.getDrawable()).getCreatedFromResId());

        guide.findViewById(R.id.tv_go).performClick();
        assertEquals(MainActivity.class.getName(), component(shadowOf(guide).getNextStartedActivity()));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void loginStoresUserOrToastsRefusal() {
        String token = TestBackend.SERVER.store().issueToken();
        setPref(SharedPreferencesUtils.token, token);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_password)).setText("wrong");
        login.findViewById(R.id.tv_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected toast text must match the backend's refusal message exactly.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // The default -1 cannot tell an absent key from a cleared one; either way no user was
        // stored.
        assertEquals(-1, pref(SharedPreferencesUtils.userId, -1));
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.edit_password)).setText("123456");
        // No idle follows this click, so these checks rely on the response being handled within
        // performClick or the earlier idle.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(1, pref(SharedPreferencesUtils.userId, -1));
        assertEquals("m1", pref(SharedPreferencesUtils.Companion.getMid(), ""));
        assertTrue(login.isFinishing());
        // The server must now bind the login's token to user 1.
        assertEquals(Integer.valueOf(1), TestBackend.SERVER.store().tokens.get(token));
    }

    @Test
    public void expiredTokenOpensLogin() {
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        String unbound = TestBackend.SERVER.store().issueToken();
        // An unbound token should fail the user call, and HandleResponseUtils should send its host
        // to login; reaching success fails the test.
        RetrofitUtil.getInstance().getAPI().user(unbound).subscribe(new HandleResponseUtils<UserDTO>(host) {
            @Override
            public void successCallback(UserDTO result) {
                throw new AssertionError("no user for an unbound token");
            }
        });
        // Checked straight after subscribe, so this relies on the call completing synchronously.
        assertEquals(LoginActivity.class.getName(), component(shadowOf(host).getNextStartedActivity()));
    }

    @Test
    public void mainShowsTabsAndKeepsDictionary() {
        String token = TestBackend.SERVER.store().issueToken();
        setPref(SharedPreferencesUtils.token, token);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("pos", 1)).setup().get();
        // The pos extra of 1 selects the buy tab, and the post panel starts hidden.
        assertTrue(main.findViewById(R.id.tv_tabBuy).isSelected());
        assertEquals(View.GONE, main.findViewById(R.id.ll_mainPost).getVisibility());
        main.findViewById(R.id.tv_tabPost).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_mainPost).getVisibility());
        // Opening the post tab shows the panel, selects sending and clears the buy selection.
        assertTrue(main.findViewById(R.id.tv_mainSending).isSelected());
        assertFalse(main.findViewById(R.id.tv_tabBuy).isSelected());

        // remind(0) must fill the remind DTO with the server dictionary's platform_notice value.
        main.remind(0);
        assertEquals(TestBackend.SERVER.store().dictionary().get("platform_notice").getAsString(),
                main.getRemindDTO().getPlatform_notice());
    }
}
