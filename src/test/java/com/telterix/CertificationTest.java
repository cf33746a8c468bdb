/*
 * Robolectric tests that drive the certification screens against a test backend whose stored
 * records the tests read back. They cover the certification overview, real-name verification with
 * its card check and SMS code, the success screen's three cases, and the two-step enterprise
 * application with picture uploads, example pages and back navigation. Each test logs in first,
 * builds activities, clicks and types into views, then checks toasts, started intents, view state
 * and stored records. Uploads finish off the main thread, so tests poll with MineTest.waitFor, and
 * fragment transactions need the main looper idled before their effect is visible.
 */
package com.telterix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telterix.activity.BusinessLicenseActivity;
import com.telterix.activity.CertifiedSuccessActivity;
import com.telterix.activity.EnterpriseCertificationActivity;
import com.telterix.activity.MyCertifiedActivity;
import com.telterix.activity.PictureViewerActivity;
import com.telterix.activity.PowerOfAttorneyActivity;
import com.telterix.activity.VerifiedActivity;
import com.telterix.backend.PostRoutes;
import com.telterix.fragment.EnterpriseFirstFragment;
import com.telterix.fragment.EnterpriseSecondFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    /**
     * The application context is used for logins and for building intents; it is set afresh before
     * each test.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        TestBackend.trampoline();
        context = RuntimeEnvironment.getApplication();
        MineTest.gallery((Application) context);
    }

    @After
    public void tearDown() {
        // This clears the computation scheduler override that the real-name test installs, so
        // later tests get RxJava's normal computation scheduler again.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    /**
     * Pops the next queued start and returns its class name, or null when nothing was started.
     * Each call consumes one intent, so two calls in a row see two different starts.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Searches the host's fragment manager for the first fragment of the given type; if none
     * exists, the test fails with an AssertionError naming the type.
     */
    private static Fragment page(EnterpriseCertificationActivity host, Class<?> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Setting the text fires any TextWatcher the screen attached, just as typing would.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * The view must be a TextView or a subclass, otherwise the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A user with no certifications sees both rows marked uncertified, and each row opens its
     * form. A fully certified user sees both rows certified, and neither row starts anything.
     */
    @Test
    public void myCertifiedShowsStatesAndOpensOnlyMissingOnes() {
        TestBackend.loginAs(context, "13800000002");
        MyCertifiedActivity mine = Robolectric.buildActivity(MyCertifiedActivity.class).setup().get();
        assertEquals("未认证", text(mine, R.id.tv_verifiedState));
        assertEquals("未认证", text(mine, R.id.tv_enterpriseState));
        mine.findViewById(R.id.ll_verified).performClick();
        // started consumes the intent, so this check and the next one each see exactly one start.
        assertEquals(VerifiedActivity.class.getName(), started(mine));
        mine.findViewById(R.id.ll_enterprise).performClick();
        assertEquals(EnterpriseCertificationActivity.class.getName(), started(mine));

        TestBackend.loginAs(context, "13812345678");
        // A new activity is built because the first one had already loaded the earlier user's
        // state.
        mine = Robolectric.buildActivity(MyCertifiedActivity.class).setup().get();
        assertEquals("已认证", text(mine, R.id.tv_verifiedState));
        assertEquals("已认证", text(mine, R.id.tv_enterpriseState));
        mine.findViewById(R.id.ll_verified).performClick();
        mine.findViewById(R.id.ll_enterprise).performClick();
        // A null here proves neither click started anything; had either one done so, started would
        // have returned it.
        assertNull(started(mine));
    }

    /**
     * Covers the real-name form: a rejected card number, an accepted one with its bank shown, a
     * wrong SMS code refused, then the right code certifying the user in the backend.
     */
    @Test
    public void realNameChecksCardAndCodeThenCertifies() {
        // the 60 s countdown stays at its first step
        RxJavaPlugins.setComputationSchedulerHandler(s -> new TestScheduler());
        TestBackend.loginAs(context, "13800000002");
        VerifiedActivity verified = Robolectric.buildActivity(VerifiedActivity.class).setup().get();
        View root = verified.getWindow().getDecorView();
        type(root, R.id.edit_name, "李四");
        type(root, R.id.edit_identity, "110101199202021234");
        type(root, R.id.edit_bankCard, "6222021000000000010");
        // The card check runs when focus leaves the card field, so focus is put on it first to
        // make moving to the phone field a real focus change.
        verified.findViewById(R.id.edit_bankCard).requestFocus();
        verified.findViewById(R.id.edit_phone).requestFocus();
        // The first number is refused with a toast, and the card-type row stays hidden.
        assertEquals("卡号有误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, verified.findViewById(R.id.ll_cardType).getVisibility());
        type(root, R.id.edit_bankCard, "6228480000000000034");
        verified.findViewById(R.id.edit_bankCard).requestFocus();
        verified.findViewById(R.id.edit_phone).requestFocus();
        // The second number passes, so the card-type row appears showing the bank the app found
        // for it.
        assertEquals(View.VISIBLE, verified.findViewById(R.id.ll_cardType).getVisibility());
        assertEquals("中国农业银行", text(verified, R.id.tv_cardType));

        type(root, R.id.edit_phone, "13800000002");
        // Asking for a code starts the countdown and leaves a code in the backend's smsCodes
        // store, which the next lines read back for this phone number.
        verified.findViewById(R.id.tv_getCode).performClick();
        assertEquals("60秒后重发", text(verified, R.id.tv_getCode));
        String code = TestBackend.SERVER.store().data.getAsJsonObject("smsCodes").get("13800000002").getAsString();
        // Picks whichever of the two six-digit strings differs from the real code, so this
        // submission is always wrong.
        type(root, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        verified.findViewById(R.id.tv_submit).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code shows the error toast and starts no screen.
        assertNull(started(verified));

        type(root, R.id.edit_code, code);
        verified.findViewById(R.id.tv_submit).performClick();
        // Success opens CertifiedSuccessActivity with pos 0, the real-name case in
        // successScreenShowsItsCase, and the form finishes.
        Intent done = shadowOf(verified).getNextStartedActivity();
        assertEquals(CertifiedSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(0, done.getIntExtra("pos", -1));
        assertTrue(verified.isFinishing());
        // The stored user is now certified with the typed holder name, and the accepted card is
        // saved under userId 2.
        JsonObject user = TestBackend.SERVER.store().userByMobile("13800000002");
        assertTrue(user.get("certification").getAsBoolean());
        assertEquals("李四", user.get("identityCertificationHolder").getAsString());
        assertEquals(2, TestBackend.SERVER.store().find("cards", "number", "6228480000000000034").get("userId").getAsInt());
        // A fresh overview screen reflects the stored state.
        MyCertifiedActivity mine = Robolectric.buildActivity(MyCertifiedActivity.class).setup().get();
        assertEquals("已认证", text(mine, R.id.tv_verifiedState));
    }

    /**
     * Each pos from 0 to 2 must show its own title and reminder text, and the finish button must
     * close the screen.
     */
    @Test
    public void successScreenShowsItsCase() {
        String[][] cases = {{"认证成功", "您已完成实名认证"}, {"提交成功", "企业认证资料已提交，请等待审核"}, {"添加成功", "银行卡已添加"}};
        for (int pos = 0; pos < 3; pos++) {
            Intent intent = new Intent(context, CertifiedSuccessActivity.class).putExtra("pos", pos);
            CertifiedSuccessActivity done = Robolectric.buildActivity(CertifiedSuccessActivity.class, intent).setup().get();
            assertEquals(cases[pos][0], text(done, R.id.tv_title));
            assertEquals(cases[pos][1], text(done, R.id.tv_remind));
            done.findViewById(R.id.tv_finish).performClick();
            assertTrue(done.isFinishing());
        }
    }

    /**
     * An employee's application: step one needs the license and authorisation pictures, step two
     * the three ID pictures. The test survives an activity re-creation, checks that a viewer
     * result of 9 clears a picture, and checks that a second submit is refused.
     */
    @Test
    public void enterpriseEmployeeUploadsAndSubmits() throws Exception {
        String token = TestBackend.loginAs(context, "13800000002");
        ActivityController<EnterpriseCertificationActivity> controller = Robolectric.buildActivity(EnterpriseCertificationActivity.class).setup();
        EnterpriseCertificationActivity host = controller.get();
        View next = host.findViewById(R.id.tv_next);
        type(host.getWindow().getDecorView(), R.id.edit_qiName, "鲜果贸易有限公司");
        type(host.getWindow().getDecorView(), R.id.edit_legalPerson, "李四");
        type(host.getWindow().getDecorView(), R.id.edit_code, "91110000MA0000000X");
        // With the legal-person choice, one picture enables next. Switching to the employee choice
        // below disables it again until card_pic2 is also filled, and the stored identity ends up
        // as 2.
        host.findViewById(R.id.ll_legalPerson).performClick();
        // a token request that fails leaves the cards open
        TestBackend.offline(true);
        host.findViewById(R.id.card_pic1).performClick();
        TestBackend.offline(false);
        host.findViewById(R.id.card_pic1).performClick();
        // waitFor polls until the button enables, since the upload completes off the main thread.
        MineTest.waitFor(next::isEnabled);
        host.findViewById(R.id.ll_employee).performClick();
        assertFalse(next.isEnabled());
        host.findViewById(R.id.card_pic2).performClick();
        MineTest.waitFor(next::isEnabled);
        next.performClick();
        // next switches pages through a fragment transaction, which takes effect only after the
        // main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // recreated on the second page (e.g. turned): the restored pages stay the only ones
        host = controller.recreate().get();
        // Finding exactly one first page after re-creation shows the restored fragments were
        // reused rather than added a second time.
        assertEquals(1, host.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof EnterpriseFirstFragment).count());

        // page throws if the second page did not survive the re-creation.
        EnterpriseSecondFragment second = (EnterpriseSecondFragment) page(host, EnterpriseSecondFragment.class);
        View root = second.getView();
        type(root, R.id.edit_name, "李四");
        type(root, R.id.edit_card, "110101199202021234");
        View submit = root.findViewById(R.id.tv_submit);
        TestBackend.offline(true);
        root.findViewById(R.id.card_pic1).performClick();
        TestBackend.offline(false);
        root.findViewById(R.id.card_pic1).performClick();
        // Each ID picture is awaited through its own getter, because submit enables only once all
        // three are present.
        MineTest.waitFor(() -> second.getPic1() != null);
        root.findViewById(R.id.card_pic2).performClick();
        MineTest.waitFor(() -> second.getPic2() != null);
        root.findViewById(R.id.card_pic3).performClick();
        MineTest.waitFor(submit::isEnabled);

        // Clicking a filled card opens PictureViewerActivity with that picture's address instead
        // of uploading again.
        root.findViewById(R.id.card_pic3).performClick();
        Intent viewer = shadowOf(host).getNextStartedActivity();
        assertEquals(PictureViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(second.getPic3(), viewer.getStringArrayListExtra("pic").get(0));
        // A viewer result of 9 clears the third picture: submit disables again and the placeholder
        // image returns, so it must be uploaded once more.
        shadowOf(host).receiveResult(viewer, 9, new Intent());
        assertFalse(submit.isEnabled());
        assertEquals(R.mipmap.mine_identification_idcard03,
                shadowOf(((ImageView) root.findViewById(R.id.img_pic3)).getDrawable()).getCreatedFromResId());
        root.findViewById(R.id.card_pic3).performClick();
        MineTest.waitFor(submit::isEnabled);

        // Submitting opens the success screen with pos 1, the enterprise case, and finishes the
        // host.
        submit.performClick();
        Intent done = shadowOf(host).getNextStartedActivity();
        assertEquals(CertifiedSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(1, done.getIntExtra("pos", 0));
        assertTrue(host.isFinishing());
        // The stored application has identity "2", the typed organization, and license and front
        // addresses under the upload domain.
        JsonObject application = TestBackend.SERVER.store().objects("corporateApplications").get(0);
        assertEquals("2", application.get("identity").getAsString());
        assertEquals("鲜果贸易有限公司", application.get("organization").getAsString());
        assertTrue(application.get("license").getAsString().startsWith(MineTest.domain()));
        assertTrue(application.get("front").getAsString().startsWith(MineTest.domain()));
        // Reading one byte from the handheld address proves the uploaded file is actually served,
        // because an empty or missing file would give -1 or throw.
        assertTrue(new java.net.URL(application.get("handheld").getAsString()).openStream().read() >= 0);

        // A second submit from the same screen is answered with the already-submitted toast.
        submit.performClick();
        assertEquals("企业认证已提交", ShadowToast.getTextOfLatestToast());
        MyCertifiedActivity mine = Robolectric.buildActivity(MyCertifiedActivity.class).setup().get();
        // The overview now shows the application as under review, and its row starts nothing.
        assertEquals("审核中", text(mine, R.id.tv_enterpriseState));
        mine.findViewById(R.id.ll_enterprise).performClick();
        assertNull(started(mine));
    }

    /**
     * Starts one upload on each page, then destroys the activity at once. The test passes when
     * both files still reach the backend and the second page reports it can be clicked again.
     */
    @Test
    public void uploadsEndingAfterTheScreenIsGoneAreDropped() throws Exception {
        TestBackend.loginAs(context, "13800000002");
        ActivityController<EnterpriseCertificationActivity> controller = Robolectric.buildActivity(EnterpriseCertificationActivity.class).setup();
        EnterpriseCertificationActivity host = controller.get();
        // goSecond moves straight to the second page with the first step's values, so both pages
        // exist without uploading through the form.
        host.goSecond("鲜果贸易有限公司", "李四", "91110000MA0000000X", 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The count is taken before the clicks, so the wait below expects exactly two more files.
        int files = PostRoutes.FILES.size();
        page(host, EnterpriseFirstFragment.class).getView().findViewById(R.id.card_pic1).performClick();
        EnterpriseSecondFragment second = (EnterpriseSecondFragment) page(host, EnterpriseSecondFragment.class);
        second.getView().findViewById(R.id.card_pic1).performClick();
        controller.pause().stop().destroy();
        MineTest.waitFor(() -> second.getCanClick() && PostRoutes.FILES.size() == files + 2);
    }

    /**
     * The two example pages each upload a picture and return it to step one, and a viewer result
     * of 9 clears that picture. The back key and the home button step from page two back to page
     * one, and home on page one finishes the activity.
     */
    @Test
    public void examplePagesUploadIntoStepOneAndBackKeysSwitchSteps() throws Exception {
        TestBackend.loginAs(context, "13800000002");
        EnterpriseCertificationActivity host = Robolectric.buildActivity(EnterpriseCertificationActivity.class).setup().get();
        View next = host.findViewById(R.id.tv_next);
        type(host.getWindow().getDecorView(), R.id.edit_qiName, "鲜果贸易有限公司");
        type(host.getWindow().getDecorView(), R.id.edit_legalPerson, "李四");
        type(host.getWindow().getDecorView(), R.id.edit_code, "91110000MA0000000X");

        // Each row holds the example image to click, the result code the example page returns, and
        // the drawable that page must show; code 3 means BusinessLicenseActivity and 4 means
        // PowerOfAttorneyActivity.
        int[][] examples = {{R.id.img_licenseExample, 3, R.mipmap.example_business_license},
                {R.id.img_powerExample, 4, R.mipmap.example_power_of_attorney}};
        for (int[] example : examples) {
            host.findViewById(example[0]).performClick();
            Intent request = shadowOf(host).getNextStartedActivity();
            // PowerOfAttorneyActivity fits Class<? extends BusinessLicenseActivity>, so one
            // variable and one cast serve both example pages.
            Class<? extends BusinessLicenseActivity> type = example[1] == 3 ? BusinessLicenseActivity.class : PowerOfAttorneyActivity.class;
            assertEquals(type.getName(), request.getComponent().getClassName());
            BusinessLicenseActivity page = Robolectric.buildActivity(type, request).setup().get();
            assertEquals(example[2], shadowOf(((ImageView) page.findViewById(R.id.img_example)).getDrawable()).getCreatedFromResId());
            // Uploading from an example page finishes it with its code and an intent holding the
            // uploaded address in icon and the local path in temp.
            page.findViewById(R.id.tv_upload).performClick();
            MineTest.waitFor(page::isFinishing);
            assertEquals(example[1], shadowOf(page).getResultCode());
            Intent result = shadowOf(page).getResultIntent();
            assertTrue(result.getStringExtra("icon").startsWith(MineTest.domain()));
            assertTrue(result.getStringExtra("temp").endsWith("photo.jpg"));
            // next stays disabled until the host actually receives the result.
            assertFalse(next.isEnabled());
            // After both results are delivered, next enables, which shows the example pages fill
            // step one's pictures.
            shadowOf(host).receiveResult(request, example[1], result);
        }
        assertTrue(next.isEnabled());

        host.findViewById(R.id.card_pic1).performClick();
        Intent viewer = shadowOf(host).getNextStartedActivity();
        assertEquals(PictureViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringArrayListExtra("pic").get(0).startsWith(MineTest.domain()));
        // A viewer result of 9 clears the first picture, disabling next and restoring the camera
        // placeholder.
        shadowOf(host).receiveResult(viewer, 9, new Intent());
        assertFalse(next.isEnabled());
        assertEquals(R.drawable.ic_publish_goods_camera,
                shadowOf(((ImageView) host.findViewById(R.id.img_pic1)).getDrawable()).getCreatedFromResId());

        host.findViewById(R.id.card_pic1).performClick();
        MineTest.waitFor(next::isEnabled);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment first = page(host, EnterpriseFirstFragment.class);
        assertTrue(first.isHidden());
        // On page two, the back key is consumed and brings page one back instead of closing the
        // activity.
        assertTrue(host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isHidden());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isHidden());
        // The home button behaves the same way on page two; pressed again on page one, it finishes
        // the activity.
        shadowOf(host).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isHidden());
        assertFalse(host.isFinishing());
        shadowOf(host).clickMenuItem(android.R.id.home);
        assertTrue(host.isFinishing());
    }
}
