/*
 * Tests the 发布 tab's three lists (发布中, 历史 and 模板): their rows, row actions, paging and refresh.
 * open() signs in, builds a fresh MainActivity, clicks the post tab and then one sub-tab, and
 * idles the looper after each click. It also stores that fragment's RecyclerView in list, which
 * row() searches, so row() always reads the tab opened last. pageThrough and replyAfterViewGone
 * hold network replies by replacing RxAndroid's main-thread scheduler with a TestScheduler, then
 * put it back with TestBackend.trampoline. Every effect of an action is checked against the
 * backend store through post().
 */
package com.telterix;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telterix.activity.BuyDetailActivity;
import com.telterix.activity.BuyingActivity;
import com.telterix.activity.MainActivity;
import com.telterix.activity.MatchActivity;
import com.telterix.activity.RechargeActivity;
import com.telterix.activity.SellDetailActivity;
import com.telterix.activity.SellDetailPicActivity;
import com.telterix.activity.SellingActivity;
import com.telterix.bean.PurchasingDTO;
import com.telterix.bean.SupplyDTO;
import com.telterix.fragment.HistoryFragment;
import com.telterix.fragment.ResFragment;
import com.telterix.fragment.SendingFragment;
import com.telterix.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.telterix.PostingTest.account;
import static com.telterix.PostingTest.click;
import static com.telterix.PostingTest.dialog;
import static com.telterix.PostingTest.find;
import static com.telterix.PostingTest.idle;
import static com.telterix.PostingTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 发布 tab: 发布中, 历史 and 模板 with their row actions. */
@RunWith(RobolectricTestRunner.class)
public class PostTabTest {
    /**
     * Kept so a test can pause and resume this same MainActivity and make it reload after the
     * store changes.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        // This is the same call pageThrough and replyAfterViewGone use to undo their
        // TestScheduler, so each test starts with that scheduler in place.
        TestBackend.trampoline();
    }

    /** Opens that tab of the 发布 page, signed in as mobile (null: as the test already left it). */
    View open(String mobile, int tab) {
        // Null skips sign-in, for a test that changes the stored user id after signing in.
        if (mobile != null) {
            TestBackend.loginAs(RuntimeEnvironment.getApplication(), mobile);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tv_tabPost).performClick();
        // Idling after each click lets the fragment transactions and the list loads run before
        // anything is read.
        idle();
        main.findViewById(tab).performClick();
        idle();
        // Only the sending and template tab ids are mapped explicitly; any other id is treated as
        // the history tab.
        Class<?> type = tab == R.id.tv_mainSending ? SendingFragment.class : tab == R.id.tv_mainRes ? ResFragment.class : HistoryFragment.class;
        View v = ((android.support.v4.app.Fragment) Ui.fragment(main, type)).getView();
        // This assignment is a side effect that row() depends on, so call open before row.
        list = v.findViewById(tab == R.id.tv_mainSending ? R.id.rv_sending : tab == R.id.tv_mainRes ? R.id.rv_res : R.id.rv_history);
        return v;
    }

    /**
     * The RecyclerView of the tab opened last; it stays null until open runs.
     */
    View list;

    /** The row showing that title, bound as the list binds it, or null. */
    View row(String title) {
        // The loop walks adapter positions rather than attached children, and Ui.row binds each
        // position, so rows scrolled off screen are found too. The first match is returned; a
        // missing title gives null, which the tests assert after a post is ended or deleted.
        for (int i = 0; i < ((android.support.v7.widget.RecyclerView) list).getAdapter().getItemCount(); i++) {
            View r = Ui.row(list, i);
            if (find(r, title) != null) {
                return r;
            }
        }
        return null;
    }

    static void tap(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    static JsonObject post(String kind, int id) {
        // Returns the first record of that kind whose id matches.
        return TestBackend.SERVER.store().find(kind, "id", id);
    }

    String started() {
        return Ui.next(main);
    }

    /** Adds n copies of that post, so its lists have more pages. */
    static void copies(String kind, int id, int n) {
        for (int i = 0; i < n; i++) {
            // Each added record is a deep copy, so changing one never changes another or the
            // source record; for example, copies("supplies", 4, 7) adds seven records.
            TestBackend.SERVER.store().add(kind, post(kind, id).deepCopy());
        }
    }

    /** Page 2 fails, then is asked again; a scroll while that reply is held asks nothing; then page 3. */
    static void pageThrough(View scroll) throws Exception {
        // Offline first, so the scroll's request for page 2 fails.
        TestBackend.offline(true);
        Ui.scrollBottom(scroll);
        TestBackend.offline(false);
        TestScheduler replies = new TestScheduler();
        // From here on, replies run only when triggerActions is called.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> replies);
        // Asks for page 2 again; the reply is held.
        Ui.scrollBottom(scroll);
        // The third scroll comes while the page-2 reply is still held; it must ask for nothing,
        // and going offline means any request it did send would fail.
        TestBackend.offline(true);
        Ui.scrollBottom(scroll);
        TestBackend.offline(false);
        // Delivers the held page 2, and trampoline then restores immediate delivery before the
        // scroll that asks for page 3.
        replies.triggerActions();
        TestBackend.trampoline();
        Ui.scrollBottom(scroll);
    }

    /** A refresh whose reply comes after the page's view is gone (as a pager lets a page go). */
    void replyAfterViewGone(Class<?> type) {
        TestScheduler replies = new TestScheduler();
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> replies);
        android.support.v4.app.Fragment f = (android.support.v4.app.Fragment) Ui.fragment(main, type);
        ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
        // Detaching destroys the fragment's view before the reply runs, so triggerActions delivers
        // the reply to a fragment with no view, and that must not throw.
        main.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        replies.triggerActions();
        assertNull(f.getView());
        TestBackend.trampoline();
    }

    @Test
    public void sendingListsMyPostsNoticeAndPages() throws Exception {
        // Seven more copies of supply 4 push this user's live posts past 20, so the list needs
        // three pages of 10.
        copies("supplies", 4, 7);
        View v = open(PostingTest.USER_MOBILE, R.id.tv_mainSending);
        assertEquals(TestBackend.SERVER.store().dictionary().get("platform_requirement_notice").getAsString(),
                ((TextView) v.findViewById(R.id.tv_topPost)).getText().toString());
        // Counts the user's posts with userId 2 that are not off, across both purchasings and
        // supplies; this is the total that every page together should show.
        int on = 0;
        for (String kind : new String[]{"purchasings", "supplies"}) {
            for (JsonObject p : TestBackend.SERVER.store().objects(kind)) {
                on += p.get("userId").getAsInt() == 2 && !p.get("off").getAsBoolean() ? 1 : 0;
            }
        }
        assertTrue(on > 20);
        v.findViewById(R.id.tv_buy).performClick();
        assertEquals(BuyingActivity.class.getName(), started());
        v.findViewById(R.id.tv_sell).performClick();
        assertEquals(SellingActivity.class.getName(), started());
        // The first page shows 10 rows.
        assertEquals(10, Ui.rows(main, R.id.rv_sending));
        View buy = row("苹果 - 红富士");
        assertEquals("求购", ((TextView) buy.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("1条匹配", ((TextView) buy.findViewById(R.id.tv_pairing)).getText().toString());
        pageThrough(v.findViewById(R.id.scroll_sending));
        idle();
        // Every live post plus one footer row reading 没有更多了.
        assertEquals(on + 1, Ui.rows(main, R.id.rv_sending));
        assertNotNull(row("没有更多了"));
        replyAfterViewGone(SendingFragment.class);

        // A second account with no posts shows the empty view.
        v = open("13812345678", R.id.tv_mainSending);
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_noData).getVisibility());
    }

    @Test
    public void rowsOpenDetailsAndMatches() {
        View v = open(PostingTest.USER_MOBILE, R.id.tv_mainSending);
        // The 红富士 row (type 求购) opens SellDetailActivity, and the 嘎啦 row opens BuyDetailActivity;
        // both carry id 1.
        tap(row("苹果 - 红富士"), R.id.item_sending);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(SellDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("id", 0));
        tap(row("苹果 - 嘎啦"), R.id.item_sending);
        detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("id", 0));
        // The match label starts MatchActivity with pos 1 and the row's SupplyDTO.
        tap(row("苹果 - 嘎啦"), R.id.tv_pairing);
        Intent match = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());
        assertEquals(1, match.getIntExtra("pos", -1));
        assertEquals(1, (int) ((SupplyDTO) match.getSerializableExtra("dto")).getId());
        // This row's label reads 0条匹配, while the 红富士 row reads 1条匹配.
        assertEquals("0条匹配", ((TextView) row("苹果 - 嘎啦").findViewById(R.id.tv_pairing)).getText().toString());

        v = open(PostingTest.USER_MOBILE, R.id.tv_mainHistory);
        // In history, the template button opens SellDetailPicActivity for post 2.
        tap(row("苹果 - 嘎啦 求购"), R.id.tv_templated);
        detail = shadowOf(main).getNextStartedActivity();
        assertEquals(SellDetailPicActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("id", 0));
    }

    @Test
    public void endingAPostMovesItToHistory() {
        View v = open(PostingTest.USER_MOBILE, R.id.tv_mainSending);
        // The end action opens a dialog of reasons. Picking one shows 已结束, drops the row, marks
        // the record off with that reason, and the post then appears in history.
        tap(row("苹果 - 红富士"), R.id.tv_collection);
        click(dialog(), "其他原因");
        assertEquals("已结束", toast());
        assertNull(row("苹果 - 红富士"));
        assertTrue(post("purchasings", 1).get("off").getAsBoolean());
        assertEquals("其他原因", post("purchasings", 1).get("reason").getAsString());
        open(PostingTest.USER_MOBILE, R.id.tv_mainHistory);
        assertNotNull(row("苹果 - 红富士"));
    }

    @Test
    public void stickingIsPaidWithCoins() {
        TestBackend.loginAs(RuntimeEnvironment.getApplication(), PostingTest.USER_MOBILE);
        // The token stays signed in while the stored user id is set to -1; with that id, tapping
        // 置顶 opens no dialog at all.
        SharedPreferencesUtils.Companion.setParam(RuntimeEnvironment.getApplication(), SharedPreferencesUtils.userId, -1);
        View v = open(null, R.id.tv_mainSending);
        tap(row("苹果 - 嘎啦"), R.id.tv_topPost);
        assertNull(ShadowDialog.getLatestDialog());

        v = open(PostingTest.USER_MOBILE, R.id.tv_mainSending);
        // With too few coins, the dialog shows 金币不足 and the 5-coin cost, and 去充值 starts
        // RechargeActivity for a result; the post stays unstuck.
        tap(row("苹果 - 嘎啦"), R.id.tv_topPost);
        View d = dialog();
        assertNotNull(find(d, "金币不足"));
        assertNotNull(find(d, "置顶需消耗"));
        assertNotNull(find(d, "5金币"));
        click(d, "去充值");
        assertEquals(RechargeActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(post("supplies", 1).get("stick").getAsBoolean());

        // Exactly 5 coins, the cost of 置顶. Pause and resume reload the screen, the dialog turns
        // into a confirmation, and after it the balance is 0 (5 − 5).
        account(2, 5);
        controller.pause().resume();
        tap(row("苹果 - 嘎啦"), R.id.tv_topPost);
        d = dialog();
        assertNotNull(find(d, "置顶将消耗"));
        click(d, "确定置顶");
        assertEquals("操作成功", toast());
        assertTrue(post("supplies", 1).get("stick").getAsBoolean());
        assertEquals(0, TestBackend.SERVER.store().find("accounts", "userId", 2).get("coin").getAsInt());
    }

    @Test
    public void historyAndTemplatesPage() throws Exception {
        // Twenty copies of supply 2 make history span several pages.
        copies("supplies", 2, 20);
        View v = open(PostingTest.USER_MOBILE, R.id.tv_mainHistory);
        pageThrough(v.findViewById(R.id.scroll_history));
        // Twenty-two history entries plus the footer row.
        assertEquals(22 + 1, Ui.rows(main, R.id.rv_history));
        SwipeRefreshLayout swipe = v.findViewById(R.id.swipe_history);
        // The spinner is turned on by hand, and the refresh that follows fails offline; it must
        // still clear the spinner.
        swipe.setRefreshing(true);
        TestBackend.offline(true);
        Ui.fragment(main, HistoryFragment.class).onRefresh();
        TestBackend.offline(false);
        assertFalse(swipe.isRefreshing());
        replyAfterViewGone(HistoryFragment.class);
        v = open(PostingTest.USER_MOBILE, R.id.tv_mainRes);
        pageThrough(v.findViewById(R.id.scroll_res));
        // Twenty-one template rows plus the footer.
        assertEquals(21 + 1, Ui.rows(main, R.id.rv_res));
        replyAfterViewGone(ResFragment.class);
    }

    @Test
    public void templatesAreSavedDeletedAndPostedAgain() {
        View v = open(PostingTest.USER_MOBILE, R.id.tv_mainHistory);
        View r = row("苹果 - 嘎啦 求购");
        // Saving a history post as a template shows a toast, hides the save button on the rebound
        // row, and sets templated on the record.
        tap(r, R.id.tv_save);
        assertEquals("已存为模板", toast());
        assertEquals(View.GONE, row("苹果 - 嘎啦 求购").findViewById(R.id.tv_save).getVisibility());
        assertTrue(post("purchasings", 2).get("templated").getAsBoolean());
        // The row view fetched before the save still responds. 再发 opens BuyingActivity with pos 1
        // and the purchase DTO, so the form is prefilled.
        tap(r, R.id.tv_postAgain);
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyingActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("pos", 0));
        assertEquals(2, (int) ((PurchasingDTO) again.getSerializableExtra("dto")).getId());

        v = open(PostingTest.USER_MOBILE, R.id.tv_mainRes);
        // In the template tab, the edit button opens SellingActivity with the SupplyDTO.
        tap(row("梨 - 雪花梨 模板"), R.id.btn_edit);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(SellingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, (int) ((SupplyDTO) edit.getSerializableExtra("dto")).getId());
        // Delete removes the row and clears templated on the purchase record.
        tap(row("苹果 - 嘎啦 求购"), R.id.btn_delete);
        assertEquals("已删除", toast());
        assertNull(row("苹果 - 嘎啦 求购"));
        assertFalse(post("purchasings", 2).get("templated").getAsBoolean());
    }
}
