/*
 * Robolectric tests of the account screens: settings, the feedback form, profile editing with a
 * portrait upload, and the main screen's Mine tab when logged out and logged in. Each test runs
 * after setUp has reset the backend, prepared a one-picture gallery and granted permissions, and
 * most then log in through TestBackend.loginAs. Taps are simulated with performClick. Outcomes are
 * read from the shadow's queue of started intents, the latest toast, and the JSON records in the
 * backend store, which are inspected directly to see what the app sent.
 */
package com.telterix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telterix.activity.BindInviteActivity;
import com.telterix.activity.EditInfoActivity;
import com.telterix.activity.FeedbackActivity;
import com.telterix.activity.JoinActivity;
import com.telterix.activity.LoginActivity;
import com.telterix.activity.MainActivity;
import com.telterix.activity.MyCertifiedActivity;
import com.telterix.activity.ProtocolActivity;
import com.telterix.activity.SettingActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so every test starts from the store's seed data; trampoline then runs
        // before any activity is built.
        TestBackend.reset();
        TestBackend.trampoline();
        context = RuntimeEnvironment.getApplication();
        // Done for every test, although only the portrait test picks a picture.
        gallery((Application) context);
    }

    /** A gallery folder with one small JPEG, and the camera/storage permissions granted. */
    static void gallery(Application app) throws Exception {
        File dir = Files.createTempDirectory("gallery").toFile();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "photo.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.setProperty("telterix.gallery", dir.getAbsolutePath());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the upload (on the Qiniu SDK's own threads) has reported back. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Built from the port the test server actually bound, so it matches the URLs the server hands
     * out for uploaded files.
     */
    static String domain() {
        return "http://127.0.0.1:" + TestBackend.SERVER.port() + "/files/";
    }

    /**
     * Each call removes one intent from the shadow's queue, so successive calls see successive
     * starts. Returns null when nothing was started, which makes the caller's assertEquals fail
     * with a readable message.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void settingsShowPhoneOpenFeedbackAndSignOut() {
        // The token is kept to show later that signing out does not remove it on the server.
        String token = TestBackend.loginAs(context, "13812345678");
        Intent intent = new Intent(context, SettingActivity.class).putExtra("phone", "13812345678");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals("13812345678", ((TextView) setting.findViewById(R.id.tv_phone)).getText().toString());
        setting.findViewById(R.id.ll_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), started(setting));
        setting.findViewById(R.id.ll_protocol).performClick();
        assertEquals(ProtocolActivity.class.getName(), started(setting));

        setting.findViewById(R.id.tv_signOut).performClick();
        // The default 0 passed to getParam shows that -1 was actually written by sign-out rather
        // than the key being absent.
        assertEquals(-1, SharedPreferencesUtils.Companion.getParam(context, SharedPreferencesUtils.userId, 0));
        assertTrue(setting.isFinishing());
        assertTrue(TestBackend.SERVER.store().tokens.containsKey(token));
        // The token is still valid on the server, yet this call must not reach successCallback.
        // The queue's next started screen must then be LoginActivity.
        RetrofitUtil.getInstance().getAPI().user(token).subscribe(new HandleResponseUtils<UserDTO>(setting) {
            @Override
            public void successCallback(UserDTO result) {
                throw new AssertionError("signed out");
            }
        });
        assertEquals(LoginActivity.class.getName(), started(setting));
    }

    @Test
    public void feedbackNeedsContentAndSendsBlankContactAsNull() {
        TestBackend.loginAs(context, "13812345678");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Empty content is rejected with a toast: nothing reaches the store and the screen stays
        // open.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        List<JsonObject> stored = TestBackend.SERVER.store().objects("feedback");
        assertTrue(stored.isEmpty());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.edit_content)).setText("希望增加更多水果品种");
        ((EditText) feedback.findViewById(R.id.edit_phoneQQ)).setText("12345");
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        stored = TestBackend.SERVER.store().objects("feedback");
        // 5 is the id the seed data gives the account logged in above.
        assertEquals("12345", stored.get(0).get("contact").getAsString());
        assertEquals(5, stored.get(0).get("userId").getAsInt());

        // A second submission leaves the contact field empty; it must be stored as JSON null, not
        // as an empty string. It is at index 1 because the store still holds the first submission.
        feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.edit_content)).setText("好用");
        feedback.findViewById(R.id.tv_submit).performClick();
        assertTrue(TestBackend.SERVER.store().objects("feedback").get(1).get("contact").isJsonNull());
    }

    @Test
    public void editInfoSendsNicknameAndUploadedPortrait() throws Exception {
        TestBackend.loginAs(context, "13812345678");
        JsonObject user = TestBackend.SERVER.store().userByMobile("13812345678");
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.edit_nickname)).setText("新昵称");
        // The tap picks the gallery picture and starts an upload. The private portrait field, read
        // through reflection, becomes non-null only once the upload has reported back.
        edit.findViewById(R.id.img_portrait).performClick();
        Field portrait = EditInfoActivity.class.getDeclaredField("portrait");
        portrait.setAccessible(true);
        waitFor(() -> portrait.get(edit) != null);
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // user was fetched before saving and still shows the new values, so these checks rely on
        // the store updating that same object in place.
        assertEquals("新昵称", user.get("nickname").getAsString());
        String url = user.get("portrait").getAsString();
        assertTrue(url.startsWith(domain()));
        // Reading one byte from the URL proves the server really holds the uploaded file.
        assertTrue(new java.net.URL(url).openStream().read() >= 0);

        // A second save without picking a picture must change the nickname but keep the earlier
        // portrait URL.
        EditInfoActivity again = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.edit_nickname)).setText("老王");
        again.findViewById(R.id.tv_save).performClick();
        assertEquals("老王", user.get("nickname").getAsString());
        assertEquals(url, user.get("portrait").getAsString());
    }

    /**
     * pos 4 selects the Mine tab. Idling lets its requests post their results before any view is
     * read.
     */
    private MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("pos", 4)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void mineTabShowsProfileOrLogin() {
        MainActivity main = mineTab();
        // Logged out, the login prompt shows, the profile block is hidden, and an entry such as
        // the wallet leads to the login screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_info).getVisibility());
        main.findViewById(R.id.ll_wallet).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));

        TestBackend.loginAs(context, "13812345678");
        // A new MainActivity is built because the earlier one has already rendered its logged-out
        // state.
        main = mineTab();
        int primary = ContextCompat.getColor(context, R.color.colorPrimary);
        int grey = ContextCompat.getColor(context, R.color.color_word2);
        assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
        assertEquals("果园老王", ((TextView) main.findViewById(R.id.tv_nickName)).getText().toString());
        // The middle four digits are masked: 13812345678 becomes 138****5678.
        assertEquals("138****5678", ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_vip).getVisibility());
        // Exactly one level label is coloured primary for this user; the other two stay grey.
        assertEquals(primary, color(main, R.id.tv_align_platinum));
        assertEquals(grey, color(main, R.id.tv_align_gold));
        assertEquals(grey, color(main, R.id.tv_align_diamond));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_realName).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_enterprise).getVisibility());

        TestBackend.loginAs(context, "13800000002");
        // The second seeded account has no VIP badge and neither certification label.
        main = mineTab();
        assertEquals("果农小李", ((TextView) main.findViewById(R.id.tv_nickName)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.img_vip).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_realName).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_enterprise).getVisibility());
    }

    @Test
    public void mineEntriesOpenTheirScreens() {
        TestBackend.loginAs(context, "13812345678");
        MainActivity main = mineTab();
        main.findViewById(R.id.ll_invite).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BindInviteActivity.class.getName(), next.getComponent().getClassName());
        // Each entry must carry its extra: the invite screen gets pos 1 and the settings screen
        // gets the phone. Further down, the gold level opens JoinActivity with level 1.
        assertEquals(1, next.getIntExtra("pos", 0));
        main.findViewById(R.id.ll_setting).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13812345678", next.getStringExtra("phone"));
        main.findViewById(R.id.ll_certified).performClick();
        assertEquals(MyCertifiedActivity.class.getName(), started(main));
        main.findViewById(R.id.img_icon).performClick();
        assertEquals(EditInfoActivity.class.getName(), started(main));
        main.findViewById(R.id.ll_align_gold).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(JoinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("level", 0));
    }
}
