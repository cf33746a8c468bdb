/*
 * Robolectric tests of the signed-in user's purchase list, its detail screen and the quote screen,
 * driven through the same clicks a user makes. setUp signs in and opens the list from the mine
 * screen. detail() clicks a row on the first page and builds the detail activity from the exact
 * intent the list started. tapFirstQuote clicks the first quote, confirms a dialog if one is
 * showing, and hands back whatever the detail started next, which offer() can then build. Tests
 * seed a coin balance with coins and then check backend records through record and coin, so the
 * backend store is the state the activities and the assertions share.
 */
package com.telterix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telterix.activity.MyPurchaseActivity;
import com.telterix.activity.MyPurchaseDetailActivity;
import com.telterix.activity.PictureViewerActivity;
import com.telterix.activity.PurchaseOfferDetailActivity;
import com.telterix.activity.RechargeActivity;
import com.telterix.bean.PurchasingDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.telterix.MyLists.coin;
import static com.telterix.MyLists.coins;
import static com.telterix.MyLists.page;
import static com.telterix.MyLists.record;
import static com.telterix.MyLists.row;
import static com.telterix.MyLists.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPurchaseTest {
    /**
     * Used only to resolve R.string.top and to build intents for the quote screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in setUp for every test, and detail() reads the intents this activity starts.
     */
    private MyPurchaseActivity purchases;

    @Before
    public void setUp() throws Exception {
        // Sign-in comes before the list is opened so the list loads as this account.
        MyLists.start("13800000001");
        purchases = MyLists.fromMine(R.id.ll_purchase, MyPurchaseActivity.class);
    }

    /** Opens the detail of an open purchase the way its row does. */
    private ActivityController<MyPurchaseDetailActivity> detail(String title) {
        // Page 0 of the pager holds the open purchases, and row() finds the row by its title text.
        row(page(purchases, 0).findViewById(R.id.rv_myPurchase), title).performClick();
        // Popping the next started intent means each detail() call uses up exactly one start.
        // Because the same intent is passed to buildActivity, the detail gets the extras the list
        // put on it, such as the "purchase" DTO checked below.
        Intent opened = shadowOf(purchases).getNextStartedActivityForResult().intent;
        assertEquals(MyPurchaseDetailActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(MyPurchaseDetailActivity.class, opened).setup();
    }

    private static Intent tapFirstQuote(MyPurchaseDetailActivity detail) {
        ((RecyclerView) detail.findViewById(R.id.rv_myPurchaseDetail)).getChildAt(0).performClick();
        // getLatestDialog can return a dialog left over from an earlier tap and already dismissed,
        // so isShowing keeps a stale dialog from being clicked a second time.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        }
        // This is null when the tap started nothing; callers read the component straight away, so
        // they rely on a start.
        return shadowOf(detail).getNextStartedActivity();
    }

    private PurchaseOfferDetailActivity offer(Intent intent) {
        return Robolectric.buildActivity(PurchaseOfferDetailActivity.class, intent).setup().get();
    }

    @Test
    public void listsBothTabsAndOpensDetail() {
        RecyclerView open = page(purchases, 0).findViewById(R.id.rv_myPurchase);
        assertTrue(texts(row(open, "求购黄元帅")).contains(context.getString(R.string.top)));
        assertTrue(texts(row(open, "求购红富士")).contains("求购中"));
        ((ViewPager) purchases.findViewById(R.id.vp_myPurchase)).setCurrentItem(1);
        // The pager is moved to page 1 first so the ended tab exists before its rows are read.
        assertTrue(texts(row(page(purchases, 1).findViewById(R.id.rv_myPurchase), "求购嘎啦")).contains("已结束"));

        MyPurchaseDetailActivity detail = detail("求购红富士").get();
        // Id 501 is the purchase behind the 求购红富士 row that was clicked.
        assertEquals(501, ((PurchasingDTO) detail.getIntent().getSerializableExtra("purchase")).getId().intValue());
        assertEquals("产地：山东省烟台市栖霞市", ((TextView) detail.findViewById(R.id.tv_origin)).getText().toString());
        assertEquals("共2条报价", ((TextView) detail.findViewById(R.id.tv_quoteNum)).getText().toString());
        // A second detail is opened from another row, matched by its full title text, to read its
        // requirement line.
        assertEquals("要求：75mm", ((TextView) detail("苹果 - 红富士 大量收购").get().findViewById(R.id.tv_require)).getText().toString());
    }

    @Test
    public void viewQuoteStopsAtRecharge() {
        // With a zero balance, viewing a quote leads to RechargeActivity, and bid 501 stays 未付费.
        coins(1, 0);
        Intent next = tapFirstQuote(detail("求购红富士").get());
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("未付费", record("bids", 501).get("state").getAsString());
    }

    @Test
    public void viewQuoteWithCoinsThenFree() {
        // A balance of 5 pays for exactly one view: after the paid view, coin(1) reads 0 (5 − 5).
        coins(1, 5);
        ActivityController<MyPurchaseDetailActivity> controller = detail("求购红富士");
        Intent next = tapFirstQuote(controller.get());
        // The quote screen gets the bid id through the "quote" extra, here 501.
        assertEquals(501, next.getIntExtra("quote", 0));
        PurchaseOfferDetailActivity offer = offer(next);
        assertEquals("3.5元/斤", ((TextView) offer.findViewById(R.id.tv_quotePrice)).getText().toString());
        assertEquals("可送货", ((TextView) offer.findViewById(R.id.tv_instructions)).getText().toString());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.rv_sellDetail_pic).getVisibility());
        assertEquals("已付费", record("bids", 501).get("state").getAsString());
        assertEquals(0, coin(1));

        // With no coins left, only a paid quote opens without the recharge prompt.
        controller.pause().resume();
        next = tapFirstQuote(controller.get());
        assertEquals(PurchaseOfferDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void quotesAfterEmptyLoadShow() {
        ActivityController<MyPurchaseDetailActivity> controller = detail("求购黄元帅");
        // This purchase starts with no quotes, so the empty view shows.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.tv_noData).getVisibility());
        // A copy of bid 502 is pointed at purchasingId 505 so that, after the reload, this
        // purchase's count reads 1.
        JsonObject bid = record("bids", 502).deepCopy();
        bid.addProperty("purchasingId", 505);
        TestBackend.SERVER.store().add("bids", bid);
        controller.pause().resume();
        assertEquals(View.GONE, controller.get().findViewById(R.id.tv_noData).getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.rv_myPurchaseDetail).getVisibility());
        assertEquals("共1条报价", ((TextView) controller.get().findViewById(R.id.tv_quoteNum)).getText().toString());
    }

    @Test
    public void offerDetailBranches() {
        // Starting at 10 coins, each of the two paid quote views below takes 5: 10 → 5 → 0.
        coins(1, 10);
        // Quote 502 is opened directly, without the list, and has neither instructions nor
        // pictures, so both sections stay hidden.
        PurchaseOfferDetailActivity plain = offer(new Intent(context, PurchaseOfferDetailActivity.class).putExtra("quote", 502));
        assertEquals(View.GONE, plain.findViewById(R.id.ll_instructions).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.rv_sellDetail_pic).getVisibility());
        assertEquals(record("users", 2).get("nickname").getAsString(), ((TextView) plain.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals(View.GONE, plain.findViewById(R.id.img_vip).getVisibility());
        assertEquals(5, coin(1));

        PurchaseOfferDetailActivity pictured = offer(new Intent(context, PurchaseOfferDetailActivity.class).putExtra("quote", 501));
        // Pending main-looper work is run so the picture list has bound its first child before
        // getChildAt(0).
        MyLists.idle();
        ((RecyclerView) pictured.findViewById(R.id.rv_sellDetail_pic)).getChildAt(0).performClick();
        Intent viewer = shadowOf(pictured).getNextStartedActivity();
        assertEquals(PictureViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // Clicking a picture opens the viewer with canDelete set to 1.
        assertEquals(1, viewer.getIntExtra("canDelete", 0));
        assertEquals(0, coin(1));
    }
}
