/*
 * Tests of the lists of a user's offers, collections, goods and purchases, each run as a seeded
 * user logged in through MyLists.start. Rows are found by their visible text with MyLists.row. The
 * opens helper taps a row and checks which detail screen starts and with which "id" extra. Other
 * tests cover paging: ten rows grow to twelve when the list is scrolled to its end, a page first
 * requested while offline is requested again, and an account without records shows the no-data
 * view on every list.
 */
package com.telterix;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import com.telterix.activity.BuyDetailActivity;
import com.telterix.activity.MyCollectActivity;
import com.telterix.activity.MyGoodsActivity;
import com.telterix.activity.MyOfferActivity;
import com.telterix.activity.MyPurchaseActivity;
import com.telterix.activity.QuotationSuccessActivity;
import com.telterix.activity.QuoteActivity;
import com.telterix.activity.SellDetailActivity;
import com.telterix.activity.SellDetailPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.telterix.MyLists.page;
import static com.telterix.MyLists.row;
import static com.telterix.MyLists.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCollectTest {

    /**
     * The "id" extra defaults to 0 when absent, so expected ids must be non-zero for the check to
     * mean anything. The intent is returned so the caller can build the screen it names.
     */
    private static Intent opens(Activity from, View tapped, Class<?> screen, int id) {
        tapped.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("id", 0));
        return next;
    }

    @Test
    public void myOfferListsAndOpensPurchase() throws Exception {
        MyLists.start("13800000001");
        MyOfferActivity offers = MyLists.fromMine(R.id.ll_offer, MyOfferActivity.class);
        // The offer row is found by its price text and must open SellDetailActivity for id 5.
        opens(offers, row(offers.findViewById(R.id.rv_myOffer), "2.8元/斤"), SellDetailActivity.class, 5);
    }

    @Test
    public void quoteOnPurchaseShowsSuccessAndMyOffer() throws Exception {
        MyLists.start("13800000001");
        Activity detail = Robolectric.buildActivity(SellDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SellDetailActivity.class).putExtra("id", 1)).setup().get();
        // The quote screen is built from the very intent the detail screen started, so it receives
        // the same id extra.
        Intent toQuote = opens(detail, detail.findViewById(R.id.frame_quote), QuoteActivity.class, 1);
        QuoteActivity quote = Robolectric.buildActivity(QuoteActivity.class, toQuote).setup().get();
        // Confirming with bid and quantity still empty only shows a toast.
        quote.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请填写报价和数量", ShadowToast.getTextOfLatestToast());
        ((EditText) quote.findViewById(R.id.edit_bid)).setText("3.6");
        ((EditText) quote.findViewById(R.id.edit_quantity)).setText("200斤");
        quote.findViewById(R.id.tv_instructions).performClick();
        // The instructions screen is answered through the shadow with result code 1 and an
        // "instructions" extra, as a finished child activity would do.
        shadowOf(quote).receiveResult(shadowOf(quote).getNextStartedActivityForResult().intent, 1, new Intent().putExtra("instructions", "可送货上门"));
        quote.findViewById(R.id.tv_confirm).performClick();
        assertEquals(QuotationSuccessActivity.class.getName(), shadowOf(quote).getNextStartedActivity().getComponent().getClassName());
        // The stored bid for purchasing 1 must carry the instructions text as "supplementary".
        assertEquals("可送货上门", TestBackend.SERVER.store().find("bids", "purchasingId", 1).get("supplementary").getAsString());

        MyOfferActivity offers = Robolectric.buildActivity(MyOfferActivity.class).setup().get();
        // The new bid must appear in a freshly built offer list under its price and open id 1.
        opens(offers, row(offers.findViewById(R.id.rv_myOffer), "3.6元"), SellDetailActivity.class, 1);
    }

    @Test
    public void collectionOpensByTypeAndDials() throws Exception {
        MyLists.start("13800000001");
        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        // The top-level list mixes both kinds of record. Rows labelled 供应 open BuyDetailActivity,
        // while the other rows open SellDetailActivity or SellDetailPicActivity.
        RecyclerView mixed = collect.findViewById(R.id.rv_myCollect);
        assertTrue(texts(row(mixed, "秦冠苹果")).contains("供应"));
        opens(collect, row(mixed, "秦冠苹果"), BuyDetailActivity.class, 7);
        opens(collect, row(mixed, "苹果 - 嘎啦 求购"), SellDetailPicActivity.class, 2);
        opens(collect, row(mixed, "苹果 - 红富士"), SellDetailActivity.class, 1);
        // The call button starts ACTION_DIAL with a tel: URI rather than placing the call.
        row(mixed, "苹果 - 红富士").findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(collect).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());

        // Page 0 of the pager must hold the same supply row. Page 1 holds only the other kind and
        // is read after switching to it.
        RecyclerView supplies = page(collect, 0).findViewById(R.id.rv_myCollect);
        opens(collect, row(supplies, "秦冠苹果"), BuyDetailActivity.class, 7);
        ((ViewPager) collect.findViewById(R.id.vp_myCollect)).setCurrentItem(1);
        RecyclerView purchasings = page(collect, 1).findViewById(R.id.rv_myCollect);
        opens(collect, row(purchasings, "苹果 - 红富士"), SellDetailActivity.class, 1);
        // row() searches only attached children, so the list is scrolled to make the second row
        // exist before it is looked up.
        purchasings.scrollToPosition(1);
        opens(collect, row(purchasings, "苹果 - 嘎啦 求购"), SellDetailPicActivity.class, 2);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        MyLists.start("13800000001");
        // Eight more collected supplies make the list longer than its first page: 10 rows at
        // first, 12 after one more page loads. At the end, the load_end text must show.
        for (int id : new int[]{4, 5, 6, 8, 9, 10, 11, 12}) {
            MyLists.record("users", 1).getAsJsonArray("supplyCollection").add(id);
        }
        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        RecyclerView mixed = collect.findViewById(R.id.rv_myCollect);
        assertEquals(10, mixed.getAdapter().getItemCount());
        mixed.scrollToPosition(9);
        // scrollToPosition alone does not pass through a dragging state; settle supplies the
        // drag-then-idle change that loads the next page here.
        MyLists.settle(mixed);
        assertEquals(12, mixed.getAdapter().getItemCount());
        mixed.scrollToPosition(11);
        MyLists.idle();
        assertTrue(texts(mixed).contains(collect.getString(R.string.load_end)));
    }

    @Test
    public void aPageThatFailedIsAskedForAgain() throws Exception {
        MyLists.start("13800000001");
        JsonObject user = MyLists.record("users", 1);
        // Ten copies each of supply 3, purchasing 501 and bid 503 give every list more rows than
        // fit on its first page. The copies use deepCopy so the seed records themselves are not
        // shared.
        for (int i = 0; i < 10; i++) {
            user.getAsJsonArray("supplyCollection").add(TestBackend.SERVER.store().add("supplies", MyLists.record("supplies", 3).deepCopy()).get("id"));
            user.getAsJsonArray("purchasingCollection").add(TestBackend.SERVER.store().add("purchasings", MyLists.record("purchasings", 501).deepCopy()).get("id"));
            TestBackend.SERVER.store().add("bids", MyLists.record("bids", 503).deepCopy());
        }
        MyGoodsActivity goods = Robolectric.buildActivity(MyGoodsActivity.class).setup().get();
        // Each count is the row total after one page was requested offline and then requested
        // again online. A failed page must not be skipped, so the retry must still add its rows.
        assertEquals(12, MyLists.failedPageAgain(page(goods, 0).findViewById(R.id.rv_myGoods)));
        MyPurchaseActivity purchases = Robolectric.buildActivity(MyPurchaseActivity.class).setup().get();
        assertEquals(14, MyLists.failedPageAgain(page(purchases, 0).findViewById(R.id.rv_myPurchase)));
        assertEquals(12, MyLists.failedPageAgain(Robolectric.buildActivity(MyOfferActivity.class).setup().get().findViewById(R.id.rv_myOffer)));
        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        assertEquals(20, MyLists.failedPageAgain(collect.findViewById(R.id.rv_myCollect)));
        assertEquals(12, MyLists.failedPageAgain(page(collect, 0).findViewById(R.id.rv_myCollect)));
        ((ViewPager) collect.findViewById(R.id.vp_myCollect)).setCurrentItem(1);
        assertEquals(13, MyLists.failedPageAgain(page(collect, 1).findViewById(R.id.rv_myCollect)));
    }

    @Test
    public void emptyListsShowNoData() throws Exception {
        // This seeded account owns nothing, so every list must show tv_noData. Goods and purchases
        // hold their lists in pager pages, while the offer and collection screens hold theirs
        // directly.
        MyLists.start("13800000006");
        MyGoodsActivity goods = Robolectric.buildActivity(MyGoodsActivity.class).setup().get();
        assertEquals(View.VISIBLE, page(goods, 0).findViewById(R.id.tv_noData).getVisibility());
        MyPurchaseActivity purchases = Robolectric.buildActivity(MyPurchaseActivity.class).setup().get();
        assertEquals(View.VISIBLE, page(purchases, 0).findViewById(R.id.tv_noData).getVisibility());
        for (Class<? extends Activity> screen : new Class[]{MyOfferActivity.class, MyCollectActivity.class}) {
            Activity list = Robolectric.buildActivity(screen).setup().get();
            assertEquals(View.VISIBLE, list.findViewById(R.id.tv_noData).getVisibility());
        }
    }
}
