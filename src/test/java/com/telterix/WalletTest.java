/*
 * Robolectric tests of the wallet, withdraw, bank card, recharge, invite and membership screens,
 * run against the in-process backend with its seed data and user 1 (mobile 13800000001) logged in.
 * Rx work runs on the test thread and computation timers never advance, so results show right
 * after a click while countdowns stay frozen. Each test checks what a screen shows or starts and
 * what the store holds afterwards, often logging in as user 2 to see the empty cases. Payments go
 * through the PayTask stub, whose status a test sets and tearDown restores. The payment answer
 * reaches the screen only later, so those tests poll the main looper.
 */
package com.telterix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.telterix.activity.*;
import com.telterix.api.RetrofitUtil;
import com.telterix.backend.Store;
import com.telterix.backend.WalletRoutes;
import com.telterix.bean.IdentityCertificationDTO;
import com.telterix.utils.SharedPreferencesUtils;
import com.telterix.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private Context context;
    private Store store;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the seed data, which the fixed counts below depend on: two bills,
        // balance 150, 20 coins.
        TestBackend.reset();
        TestBackend.trampoline();
        // countdowns never tick on their own
        RxJavaPlugins.setComputationSchedulerHandler(s -> new TestScheduler());
        context = RuntimeEnvironment.getApplication();
        store = TestBackend.SERVER.store();
        // User 1 is the default; tests needing the empty account call loginB before starting a
        // screen.
        TestBackend.loginAs(context, "13800000001");
    }

    @After
    public void tearDown() {
        RxJavaPlugins.setComputationSchedulerHandler(null);
        // PayTask's status is static, so a test that set 9000 or 6001 would otherwise leak it into
        // the next test.
        PayTask.setResultStatus("4000");
    }

    private void loginB() {
        TestBackend.loginAs(context, "13800000002");
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs the lifecycle through resume and makes the window visible; the idle then
        // drains what those callbacks posted.
        T activity = Robolectric.buildActivity(cls, intent == null ? new Intent(context, cls) : intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent next(Activity activity) {
        // Consumes the intent, so a second call returns the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's TextWatchers, which is how the add-card test sees the submit
     * button enable and disable.
     */
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static int rows(Activity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    private static void clickRow(Activity activity, int id, int position) {
        RecyclerView rv = activity.findViewById(id);
        // RecyclerView creates child views only during layout, so the list is measured and laid
        // out at 1000 by 2000 px first; the clicked row must fit within that height for getChildAt
        // to find it.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        rv.getChildAt(position).performClick();
    }

    private JsonObject account(int userId) {
        return store.find("accounts", "userId", userId);
    }

    /** Waits for the payment thread's answer to reach the screen. */
    private static void awaitPayment() throws InterruptedException {
        // Polls up to 200 times at 10 ms, about two seconds, idling the looper each round so the
        // posted result can show its toast; on timeout it returns quietly and the next assertion
        // fails.
        for (int i = 0; i < 200 && toast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void walletShowsAccountAndBillsAndGatesWithdraw() {
        MyWalletActivity wallet = start(MyWalletActivity.class, null);
        // User 1's seed: 20 coins, balance and total income both 150, two bills.
        assertEquals("20", text(wallet, R.id.tv_remain));
        assertEquals("150.0", text(wallet, R.id.tv_balance));
        assertEquals("150.0", text(wallet, R.id.tv_allIncome));
        assertEquals(2, rows(wallet, R.id.rv_myWallet));
        wallet.findViewById(R.id.tv_withdraw).performClick();
        Intent withdraw = next(wallet);
        assertStarted(WithdrawActivity.class, withdraw);
        // The balance is handed to the withdraw screen as a float extra, the same way
        // withdrawToDefaultOrChosenCard starts it.
        assertEquals(150f, withdraw.getFloatExtra("balance", 0f), 0f);
        wallet.findViewById(R.id.tv_recharge).performClick();
        assertStarted(RechargeActivity.class, next(wallet));
        wallet.findViewById(R.id.ll_allIncome).performClick();
        assertStarted(AllIncomeActivity.class, next(wallet));

        // User 2 has no bills and nothing to withdraw, so the empty view shows and withdraw stops
        // at a toast without starting a screen.
        loginB();
        wallet = start(MyWalletActivity.class, null);
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.tv_noData).getVisibility());
        wallet.findViewById(R.id.tv_withdraw).performClick();
        assertEquals(context.getString(R.string.myWallet_withdrawNotEnough), toast());
        assertNull(next(wallet));
    }

    @Test
    public void withdrawToDefaultOrChosenCard() {
        // A second card for user 1 gives the picker two rows; the seeded default card is shown as
        // bank name plus last four digits, 0017.
        JsonObject second = new JsonObject();
        second.addProperty("userId", 1);
        second.addProperty("number", "6228480000000000034");
        second.addProperty("bankName", "中国农业银行");
        store.add("cards", second);

        WithdrawActivity withdraw = start(WithdrawActivity.class,
                new Intent(context, WithdrawActivity.class).putExtra("balance", 150f));
        assertEquals("中国工商银行 0017", text(withdraw, R.id.tv_card));
        withdraw.findViewById(R.id.ll_card).performClick();
        Intent selectIntent = next(withdraw);
        assertStarted(BankCardSelectActivity.class, selectIntent);
        BankCardSelectActivity select = start(BankCardSelectActivity.class, selectIntent);
        assertEquals(2, rows(select, R.id.rv_bankCardSelect));
        // Choosing row 1 ends the picker with result code 1 and the chosen card as the
        // serializable dto extra.
        clickRow(select, R.id.rv_bankCardSelect, 1);
        assertEquals(1, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("6228480000000000034", ((IdentityCertificationDTO) result.getSerializableExtra("dto")).getNumber());
        // Robolectric does not pass the picker's result back to the separately built withdraw
        // screen, so it is delivered here by hand.
        shadowOf(withdraw).receiveResult(selectIntent, 1, result);
        assertEquals("中国农业银行 0034", text(withdraw, R.id.tv_card));

        // 1000 is over the balance of 150 and is refused; 100 then succeeds and the stored balance
        // drops to 150 − 100 = 50.
        type(withdraw, R.id.edit_amount, "1000");
        withdraw.findViewById(R.id.tv_withdraw).performClick();
        assertEquals("余额不足", toast());
        assertNull(next(withdraw));
        type(withdraw, R.id.edit_amount, "100");
        withdraw.findViewById(R.id.tv_withdraw).performClick();
        assertStarted(WithdrawSuccessActivity.class, next(withdraw));
        assertEquals(50f, account(1).get("balance").getAsFloat(), 0f);
    }

    @Test
    public void incomeAndPointsPageThroughRecords() throws Exception {
        AllIncomeActivity income = start(AllIncomeActivity.class, null);
        // The first page of user 1's income holds 10 rows.
        assertEquals(10, rows(income, R.id.rv_allIncome));
        assertEquals(12, MyLists.failedPageAgain(income.findViewById(R.id.rv_allIncome)));

        // a bill page that failed is asked for again
        for (int i = 0; i < 9; i++) {
            // Each copy gets its own number B0 to B8; deepCopy leaves the stored first bill
            // unchanged. Two seeded bills plus nine copies make 11, more than the first page
            // shows.
            JsonObject bill = store.list("bills").get(0).getAsJsonObject().deepCopy();
            bill.addProperty("no", "B" + i);
            store.add("bills", bill);
        }
        MyWalletActivity wallet = start(MyWalletActivity.class, null);
        // The first bottom scroll happens offline, so its page request fails; the second, online,
        // must ask for that page again, which brings the list to all 11 rows.
        TestBackend.offline(true);
        Ui.scrollBottom(wallet.findViewById(R.id.scroll_myWallet));
        TestBackend.offline(false);
        Ui.scrollBottom(wallet.findViewById(R.id.scroll_myWallet));
        assertEquals(11, rows(wallet, R.id.rv_myWallet));

        PointsMallActivity mall = start(PointsMallActivity.class, null);
        // User 1's seed has 30 points and three point records.
        assertEquals("30", text(mall, R.id.tv_myPoints));
        mall.findViewById(R.id.tv_detail).performClick();
        Intent detail = next(mall);
        assertStarted(PointsDetailActivity.class, detail);
        assertEquals(3, rows(start(PointsDetailActivity.class, detail), R.id.rv_pointsDetail));

        loginB();
        income = start(AllIncomeActivity.class, null);
        assertEquals(View.VISIBLE, income.findViewById(R.id.tv_noData).getVisibility());
        // a scroll that comes to rest on the empty list asks for nothing
        MyLists.settle(income.findViewById(R.id.rv_allIncome));
    }

    @Test
    public void cardListOpensManageWhichDeletes() {
        // The controller is kept so the list can be paused and resumed after the delete, which is
        // when it shows the empty state.
        ActivityController<MyBankCardActivity> controller = Robolectric.buildActivity(MyBankCardActivity.class).setup();
        MyBankCardActivity cards = controller.get();
        assertEquals(1, rows(cards, R.id.rv_bankCard));
        clickRow(cards, R.id.rv_bankCard, 0);
        Intent manageIntent = next(cards);
        assertStarted(BankCardManageActivity.class, manageIntent);
        // pos carries the clicked row's index, 0 here.
        assertEquals(0, manageIntent.getIntExtra("pos", -1));
        BankCardManageActivity manage = start(BankCardManageActivity.class, manageIntent);
        assertEquals("0017", text(manage, R.id.tv_cardNumber));
        manage.findViewById(R.id.tv_delete).performClick();
        assertTrue(manage.isFinishing());
        // Deleting the only card also clears the user's default-card field to JSON null.
        assertNull(store.find("cards", "userId", 1));
        assertTrue(store.user(1).get("identityCertificationDefault").isJsonNull());

        controller.pause().resume();
        assertEquals(View.VISIBLE, cards.findViewById(R.id.ll_add).getVisibility());
        assertEquals(View.VISIBLE, cards.findViewById(R.id.tv_remind).getVisibility());
        cards.findViewById(R.id.ll_add).performClick();
        assertStarted(AddBanckCardActivity.class, next(cards));
    }

    @Test
    public void addCardChecksNumberCodeAndIdentity() {
        // User 2 has no identity on file, so the form asks for name and ID number as well.
        loginB();
        AddBanckCardActivity add = start(AddBanckCardActivity.class, null);
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_writeInfo).getVisibility());
        View number = add.findViewById(R.id.edit_cardNumber);
        type(add, R.id.edit_cardNumber, "6222021000000000010");
        // Calling the focus listener with false has the effect of leaving the field, which is when
        // the number is checked; submit then repeats the same check.
        number.getOnFocusChangeListener().onFocusChange(number, false);
        assertEquals("卡号有误", toast());
        // Clears the toast so the next assertion sees only what submit shows.
        ShadowToast.reset();
        add.findViewById(R.id.tv_submit).performClick();
        assertEquals("卡号有误", toast());

        type(add, R.id.edit_cardNumber, "6217000000000000129");
        number.getOnFocusChangeListener().onFocusChange(number, false);
        assertEquals("中国建设银行", text(add, R.id.tv_cardType));
        type(add, R.id.edit_name, "李四");
        type(add, R.id.edit_card, "11010119920202123X");
        // Ten digits, one short of an 11-digit mobile number, so submit stays disabled and the
        // code request is refused.
        type(add, R.id.edit_phone, "1380000000");
        type(add, R.id.edit_code, "1");
        View submit = add.findViewById(R.id.tv_submit);
        assertFalse(submit.isEnabled());
        add.findViewById(R.id.tv_getCode).performClick();
        assertEquals(context.getString(R.string.register_errorPhone), toast());

        type(add, R.id.edit_phone, "13800000002");
        add.findViewById(R.id.tv_getCode).performClick();
        assertEquals(context.getString(R.string.register_sms_success), toast());
        // A code sure to differ from the stored one: 111111 if that is 000000, else 000000.
        type(add, R.id.edit_code, "000000".equals(code()) ? "111111" : "000000");
        assertTrue(submit.isEnabled());
        // 17 characters is one short of the 18-character ID number, which disables submit again; a
        // short phone does the same.
        type(add, R.id.edit_card, "11010119920202123");
        assertFalse(submit.isEnabled());
        type(add, R.id.edit_card, "11010119920202123X");
        type(add, R.id.edit_phone, "1380000000");
        assertFalse(submit.isEnabled());
        type(add, R.id.edit_phone, "13800000002");
        submit.performClick();
        // Every field is well formed now, so only the wrong code makes submit fail.
        assertEquals(context.getString(R.string.register_code_fail), toast());

        type(add, R.id.edit_code, code());
        submit.performClick();
        Intent done = next(add);
        assertStarted(CertifiedSuccessActivity.class, done);
        assertEquals(2, done.getIntExtra("pos", 0));
        // The card is stored for user 2 and the ID number on the user's record.
        assertEquals(2, store.find("cards", "number", "6217000000000000129").get("userId").getAsInt());
        assertEquals("11010119920202123X", store.user(2).get("identityCertificationCitizenIdNumber").getAsString());
        assertEquals(context.getString(R.string.certifiedSuccess_addSuccess), text(start(CertifiedSuccessActivity.class, done), R.id.tv_title));

        TestBackend.loginAs(context, "13800000001");
        add = start(AddBanckCardActivity.class, null);
        // User 1 already has an identity, so the screen shows the held name and a different submit
        // label.
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_hasName).getVisibility());
        assertEquals(context.getString(R.string.addBankCard_submit), text(add, R.id.tv_submit));
    }

    private String code() {
        // Reads the code the backend stored for user 2's mobile; before a code was requested get
        // returns null and getAsString throws.
        return store.data.getAsJsonObject("smsCodes").get("13800000002").getAsString();
    }

    @Test
    public void rechargeStopsAtPaymentUnlessPaid() throws Exception {
        RechargeActivity recharge = start(RechargeActivity.class, null);
        // With no amount, paying is refused before any method is tried.
        recharge.findViewById(R.id.tv_pay).performClick();
        assertEquals(context.getString(R.string.recharge_noAmount), toast());
        type(recharge, R.id.edit_amount, "100");
        recharge.findViewById(R.id.tv_pay).performClick();
        // WeChat is the method in use until Alipay is chosen, and it is reported missing here, so
        // no bill is created: still 2.
        assertEquals(context.getString(R.string.login_noWechat), toast());
        assertEquals(2, store.objects("bills").size());

        ShadowToast.reset();
        recharge.findViewById(R.id.ll_alipay).performClick();
        // With Alipay a bill is created before paying (2 → 3), but the stub answers 4000, so the
        // coins stay 20 and nothing starts.
        recharge.findViewById(R.id.tv_pay).performClick();
        awaitPayment();
        assertEquals(context.getString(R.string.pay_fail), toast());
        assertEquals(3, store.objects("bills").size());
        assertEquals(20, account(1).get("coin").getAsInt());
        assertNull(next(recharge));

        // With 9000 the screen finishes and opens the success page carrying value 100, yet the
        // stored coins are still 20: the client's answer alone credits nothing.
        PayTask.setResultStatus("9000");
        recharge.findViewById(R.id.tv_pay).performClick();
        // Polls for finishing rather than a toast, as success shows none.
        for (int i = 0; i < 200 && !recharge.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent success = next(recharge);
        assertStarted(RechargeSuccessActivity.class, success);
        assertEquals(100, success.getIntExtra("value", 0));
        assertEquals(20, account(1).get("coin").getAsInt());

        recharge = start(RechargeActivity.class, null);
        recharge.findViewById(R.id.tv_protocol).performClick();
        Intent protocol = next(recharge);
        assertStarted(ProtocolActivity.class, protocol);
        assertEquals(context.getString(R.string.protocol_recharge), text(start(ProtocolActivity.class, protocol), R.id.tv_title));
    }

    @Test
    public void protocolDefaultsToServiceAgreement() {
        ProtocolActivity protocol = start(ProtocolActivity.class, null);
        assertEquals(context.getString(R.string.protocol_service), text(protocol, R.id.tv_title));
        assertFalse(text(protocol, R.id.rich_protocol).isEmpty());
    }

    @Test
    public void inviteFiguresAndBinding() {
        BindInviteActivity invite = start(BindInviteActivity.class, null);
        // User 1's seed shows 2 in tv_seniors, 1 in tv_leaguer and two invite rows.
        assertEquals("2", text(invite, R.id.tv_seniors));
        assertEquals("1", text(invite, R.id.tv_leaguer));
        assertEquals(2, rows(invite, R.id.rv_invite));

        loginB();
        invite = start(BindInviteActivity.class, null);
        assertEquals(View.VISIBLE, invite.findViewById(R.id.tv_noData).getVisibility());
        type(invite, R.id.edit_code, "13800000002");
        invite.findViewById(R.id.tv_bind).performClick();
        // Binding one's own mobile is refused; binding user 2 to user 1 then raises user 1's
        // tv_seniors from 2 to 3.
        assertEquals("不能绑定自己", toast());
        type(invite, R.id.edit_code, "13800000001");
        invite.findViewById(R.id.tv_bind).performClick();
        assertEquals(context.getString(R.string.bindInvite_success), toast());
        TestBackend.loginAs(context, "13800000001");
        assertEquals("3", text(start(BindInviteActivity.class, null), R.id.tv_seniors));
    }
    @Test
    public void joinStopsAtPaymentUnlessPaid() throws Exception {
        // Level 2 is named on screen and passed on to the pay screen with a price of 3000.
        JoinActivity join = start(JoinActivity.class, new Intent(context, JoinActivity.class).putExtra("level", 2));
        assertEquals("铂金会员", text(join, R.id.tv_name));
        join.findViewById(R.id.tv_join).performClick();
        Intent payIntent = next(join);
        assertStarted(JoinPayActivity.class, payIntent);
        assertEquals(3000, payIntent.getIntExtra("pay", 0));
        assertEquals(2, payIntent.getIntExtra("level", 0));
        JoinPayActivity pay = start(JoinPayActivity.class, payIntent);
        assertEquals(View.GONE, pay.findViewById(R.id.tv_up).getVisibility());
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals(context.getString(R.string.login_noWechat), toast());

        ShadowToast.reset();
        pay.findViewById(R.id.ll_alipay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        awaitPayment();
        assertEquals(context.getString(R.string.pay_fail), toast());
        ShadowToast.reset();
        // 6001 brings pay_cancel instead of pay_fail; after either, user 1's level stays 0 and
        // nothing starts.
        PayTask.setResultStatus("6001");
        pay.findViewById(R.id.tv_pay).performClick();
        awaitPayment();
        assertEquals(context.getString(R.string.pay_cancel), toast());
        assertEquals(0, store.user(1).get("level").getAsInt());
        assertNull(next(pay));

        PayTask.setResultStatus("9000");
        pay.findViewById(R.id.tv_pay).performClick();
        for (int i = 0; i < 200 && !pay.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent success = next(pay);
        assertStarted(JoinSuccessActivity.class, success);
        JsonObject bill = store.find("bills", "no", success.getStringExtra("no"));
        assertEquals(2, bill.get("level").getAsInt());
        // A 9000 answer opens the success page with the bill's number, but the bill stays unpaid
        // and the level 0.
        assertFalse(bill.get("paid").getAsBoolean());
        assertEquals(0, store.user(1).get("level").getAsInt());
        assertEquals(context.getString(R.string.joinSuccess_platinum), text(start(JoinSuccessActivity.class, success), R.id.tv_remind));

        pay = start(JoinPayActivity.class, payIntent);
        // errCode 0 is WeChat's success code; delivering it to WXPayEntryActivity must make the
        // open pay screen start the success page.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        start(WXPayEntryActivity.class, null).onResp(resp);
        assertStarted(JoinSuccessActivity.class, next(pay));
    }

    @Test
    public void joinGiftNeedsPaidBillOnce() {
        String token = (String) SharedPreferencesUtils.Companion.getParam(context, SharedPreferencesUtils.token, "");
        // Creates a level 1 join bill through the app's own API, blocking for the first reply so
        // its number is known before the screen starts.
        String no = RetrofitUtil.getInstance().getAPI().join(token, 1, 1001).blockingFirst().body().getNo();
        JoinSuccessActivity success = start(JoinSuccessActivity.class,
                new Intent(context, JoinSuccessActivity.class).putExtra("level", 1).putExtra("no", no));
        success.findViewById(R.id.tv_gift).performClick();
        Intent giftIntent = next(success);
        assertStarted(JoinGiftActivity.class, giftIntent);
        JoinGiftActivity gift = start(JoinGiftActivity.class, giftIntent);
        type(gift, R.id.edit_receiver, "张三");
        type(gift, R.id.edit_contact, "13800000001");
        type(gift, R.id.edit_address, "果园路1号");
        gift.findViewById(R.id.tv_submit).performClick();
        // Everything but the area is filled in, which counts as incomplete.
        assertEquals(context.getString(R.string.joinGift_incomplete), toast());
        gift.findViewById(R.id.tv_area).performClick();
        Intent area = next(gift);
        assertStarted(CitySelectActivity.class, area);
        assertEquals(3, area.getIntExtra("pos", 0));
        // The city picker's answer is delivered by hand as result code 1 with three name extras,
        // which the screen joins with spaces.
        shadowOf(gift).receiveResult(area, 1, new Intent().putExtra("province", "山东省").putExtra("city", "烟台市").putExtra("district", "栖霞市"));
        assertEquals("山东省 烟台市 栖霞市", text(gift, R.id.tv_area));
        gift.findViewById(R.id.tv_submit).performClick();
        // The form is complete, but the bill is still unpaid, so submit is refused.
        assertEquals("订单未支付", toast());

        // Marks the bill paid in the store directly, with no payment involved.
        WalletRoutes.markPaid(store, no);
        gift.findViewById(R.id.tv_submit).performClick();
        assertEquals(context.getString(R.string.joinGift_success), toast());
        assertTrue(gift.isFinishing());
        // The gift address is kept on the bill itself, so a second claim on the same bill below is
        // refused.
        assertEquals("栖霞市", store.find("bills", "no", no).getAsJsonObject("gift").get("district").getAsString());
        gift = start(JoinGiftActivity.class, giftIntent);
        gift.findViewById(R.id.tv_area).performClick();
        shadowOf(gift).receiveResult(next(gift), 1, new Intent().putExtra("province", "山东省").putExtra("city", "烟台市").putExtra("district", "栖霞市"));
        type(gift, R.id.edit_receiver, "张三");
        type(gift, R.id.edit_contact, "13800000001");
        type(gift, R.id.edit_address, "果园路1号");
        gift.findViewById(R.id.tv_submit).performClick();
        assertEquals("赠品已领取", toast());
    }
}
