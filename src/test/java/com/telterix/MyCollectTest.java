package com.telterix;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telterix.activity.BuyDetailActivity;
import com.telterix.activity.MyCollectActivity;
import com.telterix.activity.MyGoodsActivity;
import com.telterix.activity.MyOfferActivity;
import com.telterix.activity.MyPurchaseActivity;
import com.telterix.activity.SellDetailActivity;
import com.telterix.activity.SellDetailPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.telterix.MyLists.page;
import static com.telterix.MyLists.row;
import static com.telterix.MyLists.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCollectTest {

    private static void opens(Activity from, View tapped, Class<?> screen, int id) {
        tapped.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("id", 0));
    }

    @Test
    public void myOfferListsAndOpensPurchase() throws Exception {
        MyLists.start("13800000001");
        MyOfferActivity offers = Robolectric.buildActivity(MyOfferActivity.class).setup().get();
        opens(offers, row(offers.findViewById(R.id.rv_myOffer), "2.8元/斤"), SellDetailActivity.class, 5);
    }

    @Test
    public void collectionOpensByTypeAndDials() throws Exception {
        MyLists.start("13800000001");
        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        RecyclerView mixed = collect.findViewById(R.id.rv_myCollect);
        assertTrue(texts(row(mixed, "秦冠苹果")).contains("供应"));
        opens(collect, row(mixed, "秦冠苹果"), BuyDetailActivity.class, 7);
        opens(collect, row(mixed, "苹果 - 嘎啦 求购"), SellDetailPicActivity.class, 2);
        opens(collect, row(mixed, "苹果 - 红富士"), SellDetailActivity.class, 1);
        row(mixed, "苹果 - 红富士").findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(collect).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());

        RecyclerView supplies = page(collect, 0).findViewById(R.id.rv_myCollect);
        opens(collect, row(supplies, "秦冠苹果"), BuyDetailActivity.class, 7);
        ((ViewPager) collect.findViewById(R.id.vp_myCollect)).setCurrentItem(1);
        RecyclerView purchasings = page(collect, 1).findViewById(R.id.rv_myCollect);
        opens(collect, row(purchasings, "苹果 - 红富士"), SellDetailActivity.class, 1);
        purchasings.scrollToPosition(1);
        opens(collect, row(purchasings, "苹果 - 嘎啦 求购"), SellDetailPicActivity.class, 2);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        MyLists.start("13800000001");
        for (int id : new int[]{4, 5, 6, 8, 9, 10, 11, 12}) {
            MyLists.record("users", 1).getAsJsonArray("supplyCollection").add(id);
        }
        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        RecyclerView mixed = collect.findViewById(R.id.rv_myCollect);
        assertEquals(10, mixed.getAdapter().getItemCount());
        mixed.scrollToPosition(9);
        MyLists.settle(mixed);
        assertEquals(12, mixed.getAdapter().getItemCount());
        mixed.scrollToPosition(11);
        MyLists.idle();
        assertTrue(texts(mixed).contains(collect.getString(R.string.load_end)));
    }

    @Test
    public void emptyListsShowNoData() throws Exception {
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
