/*
 * Robolectric tests for the post detail screens, the chat and conversation list, post matching,
 * notifications, the push-click entry and the picture viewer, all run against an in-process test
 * backend. setUp runs before every test. It resets the backend and makes Rx work run
 * synchronously, so the request a click starts has finished before the next assertion. Most flows
 * first act while logged out and check that the login screen opens. They then log in through
 * TestBackend.loginAs, repeat the action, and check the result both in the views and with direct
 * API calls. Tests that replace the IO scheduler call trampoline again before they continue.
 */
package com.telterix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterix.activity.BuyDetailActivity;
import com.telterix.activity.ChatActivity;
import com.telterix.activity.ChatListActivity;
import com.telterix.activity.LoginActivity;
import com.telterix.activity.MainActivity;
import com.telterix.activity.MatchActivity;
import com.telterix.activity.MsgActivity;
import com.telterix.activity.PictureViewerActivity;
import com.telterix.activity.SellDetailActivity;
import com.telterix.activity.SellDetailPicActivity;
import com.telterix.api.RetrofitUtil;
import com.telterix.bean.PurchasingDTO;
import com.telterix.bean.SupplyDTO;
import com.telterix.fragment.MsgFragment;
import com.telterix.utils.SharedPreferencesUtils;
import com.telterix.views.ConvenientBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.ConversationListFragment;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.telterix.Ui.idle;
import static com.telterix.Ui.next;
import static com.telterix.Ui.row;
import static com.telterix.Ui.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailChatTest {
    /**
     * Application context, set in setUp; it builds intents and reads and writes the shared
     * preferences that hold the login.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so that a login, a collected post or a changed contact count left by
        // an earlier test cannot leak in. Trampoline then makes IO work synchronous again, after
        // an earlier test may have replaced the IO scheduler handler.
        TestBackend.reset();
        TestBackend.trampoline();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() runs create, start and resume. With trampolined Rx, the detail request sent from the
     * intent's "id" has already completed and filled the views when this returns.
     */
    private <T extends android.app.Activity> T open(Class<T> type, int id) {
        return Robolectric.buildActivity(type, new Intent(context, type).putExtra("id", id)).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the
     * activity has no such view.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void purchaseDetailsShowPostAndPublisher() throws Exception {
        // The publisher's level is changed before the screen opens, because the detail is fetched
        // during setup. Level 1 is expected to give the align_label_red badge.
        TestBackend.SERVER.store().user(2).addProperty("level", 1);
        SellDetailActivity plain = open(SellDetailActivity.class, 4);
        // The plain screen shows the price with one decimal place, while the picture screen below
        // shows "12" for its post.
        assertEquals("12.0", text(plain, R.id.tv_price));
        assertEquals("500斤", text(plain, R.id.tv_goodsNum));
        assertEquals("发布于 2026.07.01 10:00", text(plain, R.id.tv_date));
        assertEquals("已发布16条信息", text(plain, R.id.tv_send));
        assertEquals("山东省烟台市", text(plain, R.id.tv_origin));
        // getCreatedFromResId tells which drawable resource the badge was inflated from.
        assertEquals(R.mipmap.align_label_red, shadowOf(((ImageView) plain.findViewById(R.id.img_vip)).getDrawable()).getCreatedFromResId());

        SellDetailPicActivity pic = open(SellDetailPicActivity.class, 5);
        ConvenientBanner banner = pic.findViewById(R.id.banner_buyDetail);
        // The banner's first child is its ViewPager, and the adapter count equals the post's two
        // pictures.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertEquals("全国", text(pic, R.id.tv_origin));
        assertEquals("12", text(pic, R.id.tv_price));
        // Opens a real HTTP connection to the post's first stored picture URL, so the backend must
        // actually serve the picture file and not just list its address.
        HttpURLConnection picture = (HttpURLConnection) new URL(TestBackend.SERVER.store().find("purchasings", "id", 5)
                .getAsJsonArray("pictures").get(0).getAsString()).openConnection();
        assertEquals(HttpURLConnection.HTTP_OK, picture.getResponseCode());

        // No post has id 99, so the failed load must end in the toast instead of a crash.
        open(SellDetailActivity.class, 99);
        assertEquals("信息不存在", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Three clicks on the same open screen. Logged out, the first click opens login. After
     * loginAs, the second click collects and the third uncollects. The screen is never reopened,
     * so it must read the new login on each click.
     */
    private void collectToggles(android.app.Activity detail, int id) {
        detail.findViewById(R.id.frame_collect).performClick();
        assertEquals(LoginActivity.class.getName(), next(detail));
        String token = TestBackend.loginAs(context, "13800000001");
        detail.findViewById(R.id.frame_collect).performClick();
        assertEquals("已收藏", text(detail, R.id.tv_collect));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Checks the server's collected flag through the API, not only the label.
        assertTrue(RetrofitUtil.getInstance().getAPI().sellDetail(token, id).blockingFirst().body().getCollected());
        detail.findViewById(R.id.frame_collect).performClick();
        assertEquals("收藏", text(detail, R.id.tv_collect));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectPurchaseOnBothDetailScreens() {
        collectToggles(open(SellDetailActivity.class, 4), 4);
        // Setting userId to -1 makes the second screen behave as logged out, which collectToggles
        // requires for its first click.
        SharedPreferencesUtils.Companion.setParam(context, SharedPreferencesUtils.userId, -1);
        collectToggles(open(SellDetailPicActivity.class, 5), 5);
    }

    @Test
    public void callBuyerDialsAndCountsContact() {
        // The contact count is changed only by a logged-in dial.
        SellDetailActivity detail = open(SellDetailActivity.class, 4);
        detail.findViewById(R.id.frame_call).performClick();
        assertEquals(LoginActivity.class.getName(), next(detail));
        TestBackend.loginAs(context, "13800000001");
        assertEquals("0人已联系", text(detail, R.id.tv_num));
        detail.findViewById(R.id.frame_call).performClick();
        assertEquals(Intent.ACTION_DIAL + " tel:13800000002", next(detail));
        // The count is read from a freshly loaded post, so a new screen is opened to see the
        // increment from 0 to 1.
        assertEquals("1人已联系", text(open(SellDetailActivity.class, 4), R.id.tv_num));
    }

    @Test
    public void chatOpensConversationWithPublisher() {
        // A Turkish default locale changes the results of locale-dependent case conversion, so the
        // chat flow is checked under it.
        Locale.setDefault(new Locale("tr", "TR"));
        SellDetailActivity detail = open(SellDetailActivity.class, 4);
        detail.findViewById(R.id.frame_chat).performClick();
        assertEquals(LoginActivity.class.getName(), next(detail));
        TestBackend.loginAs(context, "13800000001");
        // Each IO scheduler becomes a new TestScheduler that is never advanced. The screen opened
        // next never receives its detail.
        RxJavaPlugins.setIoSchedulerHandler(s -> new TestScheduler());
        SellDetailActivity loading = open(SellDetailActivity.class, 4);
        loading.findViewById(R.id.frame_chat).performClick();
        // While its detail is still loading, a chat click starts nothing.
        assertNull(next(loading));
        // IO is synchronous again. The first screen, loaded before the swap, is clicked.
        TestBackend.trampoline();
        detail.findViewById(R.id.frame_chat).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        // The conversation intent carries a URI whose targetId is the publisher's user id, 2.
        assertEquals("2", chat.getData().getQueryParameter("targetId"));
        // The intent is matched through the package manager, not by naming a class, so
        // ChatActivity must be the activity that resolves it.
        ComponentName target = chat.resolveActivity(context.getPackageManager());
        assertEquals(ChatActivity.class.getName(), target.getClassName());

        // recreate() simulates a configuration change. Exactly one fragment afterwards shows the
        // conversation fragment is not added a second time.
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().recreate().get();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        assertEquals("果农小李", text(screen, R.id.tv_title));
        Fragment conversation = screen.getSupportFragmentManager().findFragmentById(R.id.frame_conversation);
        assertTrue(conversation instanceof ConversationFragment);
        // Child 1 of the conversation view is the input bar, with the text field at index 0 and
        // the send button at index 1.
        ViewGroup bar = (ViewGroup) ((ViewGroup) conversation.getView()).getChildAt(1);
        ((EditText) bar.getChildAt(0)).setText("你好");
        bar.getChildAt(1).performClick();

        // pos 3 opens the messages tab. idle lets the main looper run the fragment transactions.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("pos", 3)).setup().get();
        idle();
        Fragment list = Ui.fragment(main, MsgFragment.class).getChildFragmentManager().findFragmentById(R.id.list_me);
        assertTrue(list instanceof ConversationListFragment);
        android.widget.ListView rows = (android.widget.ListView) list.getView();
        // The message sent above created exactly one conversation.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("果农小李", rows.getAdapter().getItem(0));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), again.resolveActivity(context.getPackageManager()).getClassName());
    }

    @Test
    public void matchListsOtherSidePosts() {
        TestBackend.loginAs(context, "13800000001");
        String token = (String) SharedPreferencesUtils.Companion.getParam(context, SharedPreferencesUtils.token, "");
        PurchasingDTO mine = RetrofitUtil.getInstance().getAPI().sellDetail(token, 3).blockingFirst().body();
        MatchActivity match = Robolectric.buildActivity(MatchActivity.class,
                new Intent(context, MatchActivity.class).putExtra("pos", 0).putExtra("dto", mine)).setup().get();
        assertEquals(10, rows(match, R.id.rv_match));
        assertEquals("数量：1000斤，北京市北京市朝阳区", text(match, R.id.tv_num));
        match.findViewById(R.id.ll_top).performClick();
        assertEquals(SellDetailActivity.class.getName(), next(match));
        row(match.findViewById(R.id.rv_match), 0).performClick();
        assertEquals(BuyDetailActivity.class.getName(), next(match));

        SupplyDTO supply = RetrofitUtil.getInstance().getAPI().buyDetail(token, 3).blockingFirst().body();
        match = Robolectric.buildActivity(MatchActivity.class,
                new Intent(context, MatchActivity.class).putExtra("pos", 1).putExtra("dto", supply)).setup().get();
        assertEquals(3 + 1, rows(match, R.id.rv_match));
        row(match.findViewById(R.id.rv_match), 2).performClick();
        assertEquals(SellDetailPicActivity.class.getName(), next(match));

        SupplyDTO other = RetrofitUtil.getInstance().getAPI().buyDetail(token, 2).blockingFirst().body();
        match = Robolectric.buildActivity(MatchActivity.class,
                new Intent(context, MatchActivity.class).putExtra("pos", 1).putExtra("dto", other)).setup().get();
        assertEquals(View.VISIBLE, match.findViewById(R.id.tv_noData).getVisibility());
        assertEquals(View.GONE, match.findViewById(R.id.ll_remind).getVisibility());
    }

    @Test
    public void messagesTabAndNotifications() throws Exception {
        // The flag is turned on so that the notice dot is expected to show.
        SharedPreferencesUtils.Companion.setParam(context, SharedPreferencesUtils.Companion.getShowInfoPoint(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("pos", 3)).setup().get();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.v_notice).getVisibility());
        main.findViewById(R.id.rl_notice).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), open.getComponent().getClassName());

        MsgActivity msg = Robolectric.buildActivity(MsgActivity.class, open).setup().get();
        // Without a login, the message screen sends the user to login.
        assertEquals(LoginActivity.class.getName(), next(msg));
        TestBackend.loginAs(context, "13800000001");
        // Rebuilt with the same intent, now logged in.
        msg = Robolectric.buildActivity(MsgActivity.class, open).setup().get();
        assertEquals(3, rows(msg, R.id.rv_msg));
        // Notifications are listed newest first.
        assertEquals("系统通知3", ((TextView) row(msg.findViewById(R.id.rv_msg), 0).findViewById(R.id.tv_title)).getText());
        // Opening the list clears the notice-dot flag.
        assertEquals(false, SharedPreferencesUtils.Companion.getParam(context, SharedPreferencesUtils.Companion.getShowInfoPoint(), true));

        // a later page that failed is asked for again
        for (int i = 0; i < 9; i++) {
            // Nine deep copies of notification 1 raise the total from 3 to 12, so the list needs
            // more than one page. deepCopy keeps each added entry a separate JSON object.
            TestBackend.SERVER.store().add("notifications", TestBackend.SERVER.store().find("notifications", "id", 1).deepCopy());
        }
        msg = Robolectric.buildActivity(MsgActivity.class, open).setup().get();
        // The expected 12 is the full notification count, so every row is present once the failed
        // page has been asked for again.
        assertEquals(12, MyLists.failedPageAgain(msg.findViewById(R.id.rv_msg)));
    }

    @Test
    public void pushClickOpensChatListThenMain() {
        // A push-click broadcast; idle lets the receiver run on the main looper.
        context.sendBroadcast(new Intent("io.rong.push.intent.MESSAGE_CLICKED"));
        idle();
        // The receiver starts the activity from the application, which is why
        // FLAG_ACTIVITY_NEW_TASK must be set.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("pos", 0));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class, open).setup().get();
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.frame_chatList) instanceof ConversationListFragment);
        // Back on the chat list opens the main screen and finishes the list, instead of closing it
        // with nothing left behind.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), next(list));
        assertTrue(list.isFinishing());
    }

    /**
     * idle commits pending pager fragment work. The page shown is the fragment that is added,
     * attached, user-visible and has arguments, and its "img" argument is returned. Returns null
     * if no fragment matches.
     */
    private static String shown(PictureViewerActivity viewer) {
        idle();
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isDetached() && f.getUserVisibleHint() && f.getArguments() != null) {
                return f.getArguments().getString("img");
            }
        }
        return null;
    }

    @Test
    public void pictureViewerDeletesShownPicture() {
        Intent intent = new Intent(context, PictureViewerActivity.class)
                .putStringArrayListExtra("pic", new ArrayList<>(Arrays.asList("a", "b", "c"))).putExtra("picIndex", 1);
        ActivityController<PictureViewerActivity> controller = Robolectric.buildActivity(PictureViewerActivity.class, intent).setup();
        PictureViewerActivity viewer = controller.get();
        // The title is the 1-based position over the total: index 1 of 3 gives "2/3".
        assertEquals("2/3", text(viewer, R.id.tv_title));
        assertEquals("b", shown(viewer));
        viewer.findViewById(R.id.img_delete).performClick();
        // Each delete sets result code 9 with the remaining list, so the caller can update its
        // copy.
        assertEquals(9, shadowOf(viewer).getResultCode());
        assertEquals(Arrays.asList("a", "c"), shadowOf(viewer).getResultIntent().getStringArrayListExtra("pic"));
        // After "b" at index 1 is deleted, "c" moves into index 1 and is shown.
        assertEquals("c", shown(viewer));

        ((ViewPager) viewer.findViewById(R.id.vp_pictureViewer)).setCurrentItem(0);
        // Deleting "a" at index 0 leaves "c" as the only picture.
        viewer.findViewById(R.id.img_delete).performClick();
        assertEquals("c", shown(viewer));
        // Deleting the last picture finishes the viewer.
        viewer.findViewById(R.id.img_delete).performClick();
        assertTrue(viewer.isFinishing());

        // canDelete 1 hides the delete button. INVISIBLE keeps its layout space.
        PictureViewerActivity fixed = Robolectric.buildActivity(PictureViewerActivity.class,
                new Intent(intent).putExtra("canDelete", 1)).setup().get();
        assertEquals(View.INVISIBLE, fixed.findViewById(R.id.img_delete).getVisibility());
    }
}
