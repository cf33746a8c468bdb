package com.telterix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telterix.activity.FeedbackActivity;
import com.telterix.activity.LoginActivity;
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

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        TestBackend.trampoline();
        context = RuntimeEnvironment.getApplication();
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void settingsShowPhoneOpenFeedbackAndSignOut() {
        String token = TestBackend.loginAs(context, "13812345678");
        Intent intent = new Intent(context, SettingActivity.class).putExtra("phone", "13812345678");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals("13812345678", ((TextView) setting.findViewById(R.id.tv_phone)).getText().toString());
        setting.findViewById(R.id.ll_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), started(setting));

        setting.findViewById(R.id.tv_signOut).performClick();
        assertEquals(-1, SharedPreferencesUtils.Companion.getParam(context, SharedPreferencesUtils.userId, 0));
        assertTrue(setting.isFinishing());
        assertTrue(TestBackend.SERVER.store().tokens.containsKey(token));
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
        assertEquals("12345", stored.get(0).get("contact").getAsString());
        assertEquals(5, stored.get(0).get("userId").getAsInt());

        feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.edit_content)).setText("好用");
        feedback.findViewById(R.id.tv_submit).performClick();
        assertTrue(TestBackend.SERVER.store().objects("feedback").get(1).get("contact").isJsonNull());
    }
}
