/*
 * Tests of the user's goods list and of EditGoodsActivity, all run logged in as the seeded user
 * whose account has userId 1. The editor is opened with a tab "pos" and a supply "id". Each action
 * is checked three ways: the result code it finishes with, its toast, and the changed supply
 * record in the backend store. From these tests the codes are 1 for save, 2 for taking off the
 * shelf, 3 for re-listing and 4 for delete. Coin-priced actions are exercised by setting the
 * account's coin balance directly in the store before and after the tap.
 */
package com.telterix;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telterix.activity.EditGoodsActivity;
import com.telterix.activity.MyGoodsActivity;
import com.telterix.activity.SellTitleActivity;
import com.telterix.backend.PostRoutes;
import com.telterix.bean.SupplyDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.telterix.MyLists.coin;
import static com.telterix.MyLists.coins;
import static com.telterix.MyLists.page;
import static com.telterix.MyLists.record;
import static com.telterix.MyLists.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyGoodsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The coins(1, …) calls below assume this login is userId 1.
        MyLists.start("13800000001");
    }

    /**
     * pos 0 is the on-sale tab and pos 1 the off-shelf tab; the re-list test opens with pos 1 and
     * sees the re-listing label.
     */
    private EditGoodsActivity edit(int pos, int id) {
        return Robolectric.buildActivity(EditGoodsActivity.class,
                new Intent(context, EditGoodsActivity.class).putExtra("pos", pos).putExtra("id", id)).setup().get();
    }

    /**
     * Clicks the confirm button of the most recently shown dialog; a test must have opened one
     * first.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.tv_dialog_confirm).performClick();
    }

    @Test
    public void listsBothTabsAndTakesEditResults() {
        MyGoodsActivity goods = MyLists.fromMine(R.id.ll_goods, MyGoodsActivity.class);
        RecyclerView onSale = page(goods, 0).findViewById(R.id.rv_myGoods);
        assertTrue(MyLists.texts(row(onSale, "苹果 - 红富士 产地直供")).contains("出售中"));
        ((ViewPager) goods.findViewById(R.id.vp_myGoods)).setCurrentItem(1);
        row(page(goods, 1).findViewById(R.id.rv_myGoods), "嘎啦苹果");

        // An on-sale row opens the editor for a result with pos 0 and id 3. Result code 1 with a
        // changed supply retitles the row in place. Result code 4 with no data removes it, which
        // leaves this tab empty and shows the no-data view.
        row(onSale, "苹果 - 红富士 产地直供").performClick();
        Intent opened = shadowOf(goods).getNextStartedActivityForResult().intent;
        assertEquals(EditGoodsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("pos", -1));
        assertEquals(3, opened.getIntExtra("id", 0));
        SupplyDTO edited = new SupplyDTO();
        edited.setId(3);
        edited.setTitle("新红富士");
        shadowOf(goods).receiveResult(opened, 1, new Intent().putExtra("supply", edited));
        row(onSale, "新红富士").performClick();
        shadowOf(goods).receiveResult(shadowOf(goods).getNextStartedActivityForResult().intent, 4, null);
        assertEquals(View.VISIBLE, page(goods, 0).findViewById(R.id.tv_noData).getVisibility());
    }

    @Test
    public void editTitleAndSave() {
        // Supply 4 shows its own title and supply 3 its longer one, so the editor must load the
        // title by id.
        assertEquals("红富士苹果", ((TextView) edit(0, 4).findViewById(R.id.tv_title)).getText().toString());
        EditGoodsActivity edit = edit(0, 3);
        TextView title = edit.findViewById(R.id.tv_title);
        assertEquals("苹果 - 红富士 产地直供", title.getText().toString());
        title.performClick();
        Intent child = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(SellTitleActivity.class.getName(), child.getComponent().getClassName());
        // The title screen answers with result code 8 and a "title" extra, which the editor shows
        // and later saves.
        shadowOf(edit).receiveResult(child, 8, new Intent().putExtra("title", "烟台红富士"));
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals(1, shadowOf(edit).getResultCode());
        assertEquals("烟台红富士", ((SupplyDTO) shadowOf(edit).getResultIntent().getSerializableExtra("supply")).getTitle());
        assertEquals("烟台红富士", record("supplies", 3).get("title").getAsString());
        assertEquals(1, record("supplies", 3).get("method").getAsInt());
        assertEquals(TestBackend.SERVER.base().replace("/horse-appint/", "/files/s3.jpg"),
                record("supplies", 3).get("pictures").getAsJsonArray().get(0).getAsString());
    }

    @Test
    public void saveWithNewPicture() throws Exception {
        // This test uses its own 40×30 picture and points telterix.gallery at it, replacing any
        // folder set by another test.
        File gallery = new File(context.getFilesDir(), "gallery05");
        gallery.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(gallery, "a.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.setProperty("telterix.gallery", gallery.getPath());
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        EditGoodsActivity edit = edit(0, 3);
        RecyclerView pictures = edit.findViewById(R.id.rv_pic);
        MyLists.idle();
        // Child 1 is tapped, after the supply's one existing picture at child 0; this picks the
        // gallery image.
        pictures.getChildAt(1).performClick();
        edit.findViewById(R.id.tv_save).performClick();
        // The upload runs off the main thread, so the test waits up to 200 × 50 ms for the save to
        // finish the screen.
        for (int i = 0; i < 200 && !edit.isFinishing(); i++) {
            Thread.sleep(50);
            MyLists.idle();
        }
        assertEquals(1, shadowOf(edit).getResultCode());
        assertEquals(2, record("supplies", 3).getAsJsonArray("pictures").size());
        String url = record("supplies", 3).getAsJsonArray("pictures").get(1).getAsString();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + TestBackend.SERVER.port() + "/files/android"));
        // The new URL lies under /files/android, and its last path segment must be a key in
        // PostRoutes.FILES, which proves the server received the upload.
        assertTrue(PostRoutes.FILES.containsKey(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void takeOffShelf() {
        EditGoodsActivity edit = edit(0, 3);
        // On an on-sale item the middle button takes it off the shelf after confirmation.
        edit.findViewById(R.id.tv_middle).performClick();
        confirm();
        assertEquals(2, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        assertTrue(record("supplies", 3).get("off").getAsBoolean());
    }

    @Test
    public void reListStopsWithoutCoins() {
        coins(1, 0);
        EditGoodsActivity edit = edit(1, 502);
        assertEquals(context.getString(R.string.editGoods_reListing), ((TextView) edit.findViewById(R.id.tv_middle)).getText().toString());
        edit.findViewById(R.id.tv_middle).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog states a price of 10 coins; with 0 coins, confirming only shows a toast and
        // the item stays off.
        assertEquals(context.getString(R.string.buyPostDetail_coin, 10), ((TextView) dialog.findViewById(R.id.tv_dialog_unit)).getText().toString());
        confirm();
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertTrue(record("supplies", 502).get("off").getAsBoolean());

        coins(1, 12);
        edit.findViewById(R.id.tv_middle).performClick();
        confirm();
        // With 12 coins the re-list succeeds with result 3, and 12 − 10 leaves the 2 coins
        // asserted below.
        assertEquals(3, shadowOf(edit).getResultCode());
        assertFalse(record("supplies", 502).get("off").getAsBoolean());
        assertEquals(2, coin(1));
    }

    @Test
    public void stickStopsWithoutCoins() {
        coins(1, 0);
        EditGoodsActivity edit = edit(0, 3);
        // With no coins, sticking shows no success toast and the flag stays false.
        edit.findViewById(R.id.tv_top).performClick();
        assertNotEquals(context.getString(R.string.buyPostSuccess_success), ShadowToast.getTextOfLatestToast());
        assertFalse(record("supplies", 3).get("stick").getAsBoolean());

        coins(1, 5);
        edit.findViewById(R.id.tv_top).performClick();
        assertEquals(context.getString(R.string.buyPostSuccess_success), ShadowToast.getTextOfLatestToast());
        assertTrue(record("supplies", 3).get("stick").getAsBoolean());
        // A balance of 5 goes to 0, so sticking costs 5 coins.
        assertEquals(0, coin(1));
    }

    @Test
    public void delete() {
        EditGoodsActivity edit = edit(0, 3);
        // After confirmation, delete finishes with result 4, and find then returns null for the
        // removed record.
        edit.findViewById(R.id.tv_delete).performClick();
        confirm();
        assertEquals(context.getString(R.string.editGoods_deleteSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(4, shadowOf(edit).getResultCode());
        assertNull(record("supplies", 3));
    }
}
