/*
 * Tests the posting flow: the fruit and variety chooser, the purchase request form, the supply
 * form, and the picker screens each form opens. A form test clicks a field, takes the intent
 * started for a result with next(), and feeds a hand-made reply through receiveResult, so no
 * picker runs inside a form test. The pickers are tested on their own by starting them directly
 * with start() and reading the result code and intent they set. The static helpers (idle, find,
 * click, dialog, toast, account) are shared with PostTabTest. Submissions are checked against the
 * backend store: the coin balance, record fields, and uploaded files in PostRoutes.FILES.
 */
package com.telterix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telterix.activity.AddressActivity;
import com.telterix.activity.BuyNumActivity;
import com.telterix.activity.BuyQualityActivity;
import com.telterix.activity.GoodsFeaturesActivity;
import com.telterix.activity.MatchActivity;
import com.telterix.activity.PriceUnitSelectActivity;
import com.telterix.activity.SellDateSelectActivity;
import com.telterix.activity.SellPriceActivity;
import com.telterix.activity.SellServiceActivity;
import com.telterix.activity.SellSpecificationActivity;
import com.telterix.activity.SellTitleActivity;
import com.telterix.api.RetrofitUtil;
import com.telterix.bean.PurchasingDTO;
import com.telterix.bean.ServiceDTO;
import com.telterix.bean.ServiceSelectDTO;
import com.telterix.bean.SpecificationDTO;
import com.telterix.bean.SpecificationSelectDTO;
import com.telterix.activity.BuyDetailActivity;
import com.telterix.activity.BuyPostSuccessActivity;
import com.telterix.activity.RechargeActivity;
import com.telterix.activity.SellDetailActivity;
import com.telterix.activity.SellPostDetailActivity;
import com.telterix.activity.SellingActivity;
import com.telterix.backend.PostRoutes;
import com.telterix.activity.BuyPostTypeActivity;
import com.telterix.activity.BuyingActivity;
import com.telterix.activity.CitySelectActivity;
import com.telterix.bean.FruitDTO;
import com.telterix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 发布 area: fruit chooser, purchase request form and the pickers. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {
    /**
     * After signing in with this number, the tests read and set the accounts record with userId 2.
     */
    static final String USER_MOBILE = "13800000002";
    Context context;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        TestBackend.trampoline();
        context = RuntimeEnvironment.getApplication();
        // Every test here starts signed in as USER_MOBILE on a reset backend.
        TestBackend.loginAs(context, USER_MOBILE);
    }

    static void idle() {
        // Runs every task queued on the main looper; clicks, dialogs and list binds post work
        // there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The TextView under root showing exactly text, or null. */
    static TextView find(View root, String text) {
        // The match is on the whole text, so "5金币" does not match a view showing "需消耗5金币". The
        // search is depth-first and returns the first match in child order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing text, or its nearest ancestor that listens for clicks. */
    static void click(View root, String text) {
        // Idling first lets pending binds and dialogs create the views being searched.
        idle();
        View v = find(root, text);
        assertNotNull(text, v);
        // Labels often sit inside a clickable row, so the loop climbs to the first ancestor that
        // has a listener. The text must be inside some clickable view, because the loop does not
        // stop at the root.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    static void account(int userId, int coin) {
        // Changes the stored balance directly; screens see it the next time they load.
        TestBackend.SERVER.store().find("accounts", "userId", userId).addProperty("coin", coin);
    }

    static String toast() {
        // Only the latest toast is kept, so each assertion checks the most recent message.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void fruitChooserReturnsVarietyTypedNameAndHistory() {
        // With pos 1 the variety page is titled 我要卖; without it, it is titled 我要买.
        Intent intent = new Intent(context, BuyPostTypeActivity.class).putExtra("pos", 1);
        ActivityController<BuyPostTypeActivity> c = Robolectric.buildActivity(BuyPostTypeActivity.class, intent).setup();
        BuyPostTypeActivity ac = c.get();
        View fruits = ac.findViewById(R.id.rv_fruit);
        idle();
        // The fruit list starts with a 常用 group.
        assertNotNull(find(fruits, "常用"));
        assertNotNull(find(fruits, "梨"));
        click(fruits, "梨");
        View type = ac.getSupportFragmentManager().getFragments().get(0).getView();
        assertNotNull(find(type, "雪花梨"));
        // The 梨 page has no 常用 group.
        assertNull(find(type, "常用"));
        type.findViewById(R.id.img_back).performClick();
        idle();
        // Back removes the variety fragment and returns to the fruit list.
        assertTrue(ac.getSupportFragmentManager().getFragments().isEmpty());
        click(fruits, "苹果");
        type = ac.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("我要卖", ((TextView) type.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(find(type, "全部品种"));
        type.findViewById(R.id.tv_confirm).performClick();
        // Confirming with an empty typed name is refused with a toast.
        assertEquals("请输入品种名称", toast());
        // Picking a variety finishes with result code 1, fruitId 1, a name joining fruit and
        // variety, and the variety's own FruitDTO (id 4).
        click(type, "嘎啦");
        ShadowActivity sa = shadowOf(ac);
        assertEquals(1, sa.getResultCode());
        assertEquals(1, sa.getResultIntent().getIntExtra("fruitId", 0));
        assertEquals("苹果 - 嘎啦", sa.getResultIntent().getStringExtra("name"));
        assertEquals(4, (int) ((FruitDTO) sa.getResultIntent().getSerializableExtra("fruit")).getId());

        c = Robolectric.buildActivity(BuyPostTypeActivity.class, new Intent(context, BuyPostTypeActivity.class)).setup();
        click(c.get().findViewById(R.id.rv_fruit), "苹果");
        type = c.get().getSupportFragmentManager().getFragments().get(0).getView();
        ((EditText) type.findViewById(R.id.edit_other)).setText("金帅");
        type.findViewById(R.id.tv_confirm).performClick();
        assertEquals("苹果 - 金帅", shadowOf(c.get()).getResultIntent().getStringExtra("name"));
        assertEquals(1, (int) ((FruitDTO) shadowOf(c.get()).getResultIntent().getSerializableExtra("fruit")).getId());
        c.pause().stop().destroy();

        c = Robolectric.buildActivity(BuyPostTypeActivity.class, new Intent(context, BuyPostTypeActivity.class)).setup();
        click(c.get().findViewById(R.id.rv_fruit), "苹果");
        type = c.get().getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("我要买", ((TextView) type.findViewById(R.id.tv_title)).getText().toString());
        // The name typed in the earlier activity shows in the history list of a new one and
        // returns the same name and fruitId.
        click(type.findViewById(R.id.rv_history), "金帅");
        assertEquals("苹果 - 金帅", shadowOf(c.get()).getResultIntent().getStringExtra("name"));
        assertEquals(1, shadowOf(c.get()).getResultIntent().getIntExtra("fruitId", 0));

        // with no used group the all group comes first, and its varieties still come back whole
        c = Robolectric.buildActivity(BuyPostTypeActivity.class, new Intent(context, BuyPostTypeActivity.class)).setup();
        click(c.get().findViewById(R.id.rv_fruit), "梨");
        click(c.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_typeSelect), "雪花梨");
        // 雪花梨 comes back as FruitDTO 5.
        assertEquals(5, (int) ((FruitDTO) shadowOf(c.get()).getResultIntent().getSerializableExtra("fruit")).getId());
    }

    /** The next activity started for a result, with its class checked. */
    static Intent next(Activity ac, Class<?> cls) {
        // Pops the next intent started for a result, so consecutive calls each check a different
        // start.
        ShadowActivity.IntentForResult r = shadowOf(ac).getNextStartedActivityForResult();
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        return r.intent;
    }

    static String text(Activity ac, int id) {
        return ((TextView) ac.findViewById(id)).getText().toString();
    }

    @Test
    public void purchaseRequestIsChargedOnTheServerAndStored() throws Exception {
        // An old purchase passed as "dto" prefills the form: frequency before quantity ("每天 200"),
        // and province, city and district joined.
        PurchasingDTO old = new PurchasingDTO();
        old.setQuantity("200");
        old.setFrequency("每天");
        old.setProvince("广东省");
        old.setCity("广州市");
        old.setDistrict("天河区");
        BuyingActivity again = Robolectric.buildActivity(BuyingActivity.class, new Intent(context, BuyingActivity.class).putExtra("dto", old)).setup().get();
        assertEquals("每天 200", text(again, R.id.tv_num));
        assertEquals("广东省广州市天河区", text(again, R.id.tv_area));
        // The form opens the chooser even when prefilled; result code 0 from the chooser finishes
        // the form.
        shadowOf(again).receiveResult(next(again, BuyPostTypeActivity.class), 0, null);
        assertTrue(again.isFinishing());

        BuyingActivity ac = Robolectric.buildActivity(BuyingActivity.class).setup().get();
        Intent chooser = next(ac, BuyPostTypeActivity.class);
        // A new purchase form opens the chooser with pos 0.
        assertEquals(0, chooser.getIntExtra("pos", -1));
        String token = TestBackend.loginAs(context, USER_MOBILE);
        // A real fruit from the API, so the form gets its specification groups.
        FruitDTO apple = RetrofitUtil.getInstance().getAPI().fruit(token).blockingFirst().body().getDtos().get(0);
        shadowOf(ac).receiveResult(chooser, 1, new Intent().putExtra("fruit", apple).putExtra("fruitId", 1).putExtra("name", "苹果 - 苹果"));
        ac.findViewById(R.id.tv_num).performClick();
        shadowOf(ac).receiveResult(next(ac, BuyNumActivity.class), 1, new Intent().putExtra("num", "500").putExtra("numFre", "每周"));
        ac.findViewById(R.id.tv_quality).performClick();
        Intent quality = next(ac, BuyQualityActivity.class);
        FruitDTO chosen = (FruitDTO) quality.getSerializableExtra("fruit");
        // Selecting item 1 of the first group shows 70mm, joined with the required text by a
        // comma.
        chosen.getSpecification().get(0).getSelectItems().get(1).setSelect(true);
        shadowOf(ac).receiveResult(quality, 3, new Intent().putExtra("fruit", chosen).putExtra("require", "果面光洁"));
        assertEquals("70mm,果面光洁", text(ac, R.id.tv_quality));
        ac.findViewById(R.id.tv_area).performClick();
        // 全国 with 全部/全部 displays as just 全国 and is stored with a null province.
        shadowOf(ac).receiveResult(next(ac, CitySelectActivity.class), 2, new Intent().putExtra("province", "全国").putExtra("city", "全部").putExtra("district", "全部"));
        assertEquals("全国", text(ac, R.id.tv_area));
        ac.findViewById(R.id.tv_address).performClick();
        shadowOf(ac).receiveResult(next(ac, AddressActivity.class), 6, new Intent().putExtra("address", "天河路1号"));

        // With no coins, 确定 shows 金币不足 and adds no record.
        int before = TestBackend.SERVER.store().objects("purchasings").size();
        ac.findViewById(R.id.tv_confirm).performClick();
        assertEquals("金币不足", toast());
        assertEquals(before, TestBackend.SERVER.store().objects("purchasings").size());
        // A 10-coin balance is spent completely: the purchase is stored and the balance ends at 0.
        account(2, 10);
        ac.findViewById(R.id.tv_confirm).performClick();
        List<JsonObject> all = TestBackend.SERVER.store().objects("purchasings");
        JsonObject p = all.get(all.size() - 1);
        assertEquals(before + 1, all.size());
        assertEquals("500", p.get("quantity").getAsString());
        assertEquals("每周", p.get("frequency").getAsString());
        assertEquals("果面光洁", p.get("requirement").getAsString());
        // Only the selected item is stored in the group's items.
        assertEquals("[\"70mm\"]", p.getAsJsonArray("specification").get(0).getAsJsonObject().get("items").toString());
        assertTrue(p.get("province").isJsonNull());
        // The stored purchase is shown by SellDetailActivity, and its origin line shows the
        // address.
        Activity detail = start(SellDetailActivity.class, new Intent().putExtra("id", p.get("id").getAsInt()));
        assertEquals("500 70mm 天河路1号", text(detail, R.id.tv_goodsNum) + " " + text(detail, R.id.tv_spec) + " " + text(detail, R.id.tv_origin));
        assertEquals(0, TestBackend.SERVER.store().find("accounts", "userId", 2).get("coin").getAsInt());
        Intent success = shadowOf(ac).getNextStartedActivity();
        assertEquals(BuyPostSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The success screen gets pos 0, and the form finishes.
        assertEquals(0, success.getIntExtra("pos", -1));
        assertTrue(ac.isFinishing());
    }

    static Activity start(Class<? extends Activity> cls, Intent intent) {
        // setClass lets callers pass a bare Intent that carries only extras.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    static void type(Activity ac, int id, String text) {
        ((EditText) ac.findViewById(id)).setText(text);
    }

    @Test
    public void priceTimeAndTextPickersKeepTheirRules() {
        // All extras empty, so the price screen starts blank.
        Intent prices = new Intent().putExtra("first", "").putExtra("second", "").putExtra("third", "").putExtra("forth", "")
                .putExtra("firstUnit", "").putExtra("secondUnit", "");
        Activity price = start(SellPriceActivity.class, prices);
        View next = price.findViewById(R.id.tv_next);
        // The third decimal is cut off, leaving two decimals.
        type(price, R.id.edit_first, "12.345");
        assertEquals("12.34", text(price, R.id.edit_first));
        type(price, R.id.edit_second, "100");
        assertTrue(next.isEnabled());
        ((EditText) price.findViewById(R.id.edit_second)).getText().delete(0, 1);
        assertTrue(next.isEnabled());
        // A lone point becomes 0., and 05 comes out as 0.
        type(price, R.id.edit_third, ".");
        assertEquals("0.", text(price, R.id.edit_third));
        type(price, R.id.edit_third, "05");
        assertEquals("0", text(price, R.id.edit_third));
        price.findViewById(R.id.frame_third).performClick();
        // The unit picker replies with code 2, and the third price's unit label becomes 元/件.
        shadowOf(price).receiveResult(next(price, PriceUnitSelectActivity.class), 2, new Intent().putExtra("unit", "件"));
        assertEquals("元/件", text(price, R.id.tv_thirdUnit));
        next.performClick();
        Intent r = shadowOf(price).getResultIntent();
        // The result uses code 2. An empty first unit is returned as 斤, and the third price, shown
        // as 0, comes back empty.
        assertEquals(2, shadowOf(price).getResultCode());
        assertEquals("12.34", r.getStringExtra("first"));
        assertEquals("斤", r.getStringExtra("firstUnit"));
        assertEquals("", r.getStringExtra("third"));
        assertEquals("", r.getStringExtra("secondUnit"));

        Activity units = start(PriceUnitSelectActivity.class, new Intent().putExtra("pos", 1));
        click(units.findViewById(R.id.rv_priceUnit), "袋");
        // The unit picker returns code 2 with the clicked unit.
        assertEquals(2, shadowOf(units).getResultCode());
        assertEquals("袋", shadowOf(units).getResultIntent().getStringExtra("unit"));

        Activity date = start(SellDateSelectActivity.class, new Intent());
        // Choosing 即将上市 without picking a time is refused with a toast.
        date.findViewById(R.id.ll_comingSoon).performClick();
        date.findViewById(R.id.tv_next).performClick();
        assertEquals("请选择上市时间", toast());
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);
        idle();
        View first = date.findViewById(R.id.tv_early);
        // The first row's early button (tv_early) is enabled only up to day 10 of the month: on
        // day 11 it is disabled.
        assertEquals(day <= 10, first.isEnabled());
        View late = ((ViewGroup) date.findViewById(R.id.rv_sellDateSelect)).getChildAt(1).findViewById(R.id.tv_late);
        late.performClick();
        // Whatever the day, tapping the first row's early button leaves the second row's late
        // choice selected.
        first.performClick();
        idle();
        assertTrue(late.isSelected());
        date.findViewById(R.id.tv_next).performClick();
        Intent d = shadowOf(date).getResultIntent();
        assertEquals(3, shadowOf(date).getResultCode());
        assertEquals(1, d.getIntExtra("pos", -1));
        // The month is 1-based and belongs to the second row, so it is the 0-based current month
        // plus 2, with December (11) wrapping to 1; for example, MONTH 2 gives 4.
        assertEquals(now.get(Calendar.MONTH) == 11 ? 1 : now.get(Calendar.MONTH) + 2, d.getIntExtra("month", 0));
        assertEquals(2, d.getIntExtra("xun", -1));
        // Feeding the result back in reopens the picker with the same cell selected.
        Activity reopened = start(SellDateSelectActivity.class, new Intent(d));
        idle();
        assertTrue(((ViewGroup) reopened.findViewById(R.id.rv_sellDateSelect)).getChildAt(1).findViewById(R.id.tv_late).isSelected());

        Activity title = start(SellTitleActivity.class, new Intent().putExtra("title", "苹果"));
        // Fifty-one characters, one over the 50-character limit; the array's '\0' entries are
        // replaced with a real character.
        type(title, R.id.edit_content, new String(new char[51]).replace('\0', '果'));
        title.findViewById(R.id.tv_next).performClick();
        assertEquals("标题不能超过50字", toast());
        type(title, R.id.edit_content, "好苹果");
        title.findViewById(R.id.tv_next).performClick();
        assertEquals(8, shadowOf(title).getResultCode());
        assertEquals("好苹果", shadowOf(title).getResultIntent().getStringExtra("title"));
        Activity address = start(AddressActivity.class, new Intent().putExtra("address", ""));
        // An empty address keeps next disabled; a filled one returns code 6.
        assertFalse(address.findViewById(R.id.tv_next).isEnabled());
        type(address, R.id.edit_content, "天河路1号");
        address.findViewById(R.id.tv_next).performClick();
        assertEquals(6, shadowOf(address).getResultCode());
        Activity features = start(GoodsFeaturesActivity.class, new Intent().putExtra("features", ""));
        // 1001 characters is one over the 1000 limit; a valid text returns code 7.
        type(features, R.id.edit_content, new String(new char[1001]).replace('\0', '甜'));
        features.findViewById(R.id.tv_next).performClick();
        assertEquals("特点不能超过1000字", toast());
        type(features, R.id.edit_content, "甜");
        features.findViewById(R.id.tv_next).performClick();
        assertEquals(7, shadowOf(features).getResultCode());
    }

    @Test
    public void choicePickersNeedEachRequiredGroup() {
        String token = TestBackend.loginAs(context, USER_MOBILE);
        List<FruitDTO> fruits = RetrofitUtil.getInstance().getAPI().fruit(token).blockingFirst().body().getDtos();
        // Fills selectItems from items so every group has one unselected entry per item, which the
        // pickers read.
        for (FruitDTO f : fruits) {
            for (SpecificationDTO s : f.getSpecification()) {
                List<SpecificationSelectDTO> items = new ArrayList<>();
                for (String i : s.getItems()) {
                    items.add(new SpecificationSelectDTO(i));
                }
                s.setSelectItems(items);
            }
        }
        Activity spec = start(SellSpecificationActivity.class, new Intent().putExtra("fruit", fruits.get(0)));
        View next = spec.findViewById(R.id.tv_next);
        // Next stays disabled until the required groups each have a pick: 全红 alone is not enough,
        // adding 75mm enables it, and tapping 75mm again deselects it.
        assertFalse(next.isEnabled());
        click(spec.findViewById(R.id.rv_sellSpecification), "全红");
        assertFalse(next.isEnabled());
        click(spec.findViewById(R.id.rv_sellSpecification), "75mm");
        assertTrue(next.isEnabled());
        click(spec.findViewById(R.id.rv_sellSpecification), "75mm");
        assertFalse(next.isEnabled());
        // For the second fruit, next is enabled before any pick.
        assertTrue(start(SellSpecificationActivity.class, new Intent().putExtra("fruit", fruits.get(1))).findViewById(R.id.tv_next).isEnabled());

        Activity quality = start(BuyQualityActivity.class, new Intent().putExtra("fruit", fruits.get(0)).putExtra("require", ""));
        // 65mm is item 0 of the first group and enables next; text over 1000 characters disables
        // it again.
        click(quality.findViewById(R.id.rv_quality), "65mm");
        assertTrue(quality.findViewById(R.id.tv_next).isEnabled());
        type(quality, R.id.edit_content, new String(new char[1001]).replace('\0', '甜'));
        assertFalse(quality.findViewById(R.id.tv_next).isEnabled());
        type(quality, R.id.edit_content, "甜");
        quality.findViewById(R.id.tv_next).performClick();
        assertEquals(3, shadowOf(quality).getResultCode());
        FruitDTO back = (FruitDTO) shadowOf(quality).getResultIntent().getSerializableExtra("fruit");
        assertTrue(back.getSpecification().get(0).getSelectItems().get(0).isSelect());

        // Services get their selectItems built the same way; 泡沫箱 is item 1 of the first service
        // and returns code 5.
        Activity service = start(SellServiceActivity.class, new Intent().putExtra("fruit", withServices(fruits.get(0))));
        click(service.findViewById(R.id.rv_sellService), "泡沫箱");
        service.findViewById(R.id.tv_next).performClick();
        assertEquals(5, shadowOf(service).getResultCode());
        back = (FruitDTO) shadowOf(service).getResultIntent().getSerializableExtra("fruit");
        assertTrue(back.getService().get(0).getSelectItems().get(1).isSelect());

        Activity num = start(BuyNumActivity.class, new Intent().putExtra("num", "5").putExtra("numFre", "每月"));
        // With nothing changed, next returns the given frequency.
        num.findViewById(R.id.tv_next).performClick();
        assertEquals("每月", shadowOf(num).getResultIntent().getStringExtra("numFre"));
        // Switching the frequency clears the quantity, and next with an empty quantity is refused.
        num.findViewById(R.id.tv_day).performClick();
        assertEquals("", text(num, R.id.edit_num));
        num.findViewById(R.id.tv_next).performClick();
        assertEquals("请输入数量", toast());

        // With pos 2 the province list has no 全国. 北京市 → 朝阳区 returns code 4 with city 北京市, while
        // pos 0 returns code 2, and 全部 gives province 全国.
        Activity send = start(CitySelectActivity.class, new Intent().putExtra("pos", 2));
        View provinces = send.findViewById(R.id.rv_province);
        idle();
        assertNull(find(provinces, "全国"));
        click(provinces, "北京市");
        click(send.findViewById(R.id.rv_area), "朝阳区");
        assertEquals(4, shadowOf(send).getResultCode());
        assertEquals("北京市", shadowOf(send).getResultIntent().getStringExtra("city"));
        Activity origin = start(CitySelectActivity.class, new Intent().putExtra("pos", 0));
        click(origin.findViewById(R.id.rv_area), "全部");
        assertEquals(2, shadowOf(origin).getResultCode());
        assertEquals("全国", shadowOf(origin).getResultIntent().getStringExtra("province"));
    }

    static FruitDTO withServices(FruitDTO f) {
        for (ServiceDTO s : f.getService()) {
            List<ServiceSelectDTO> items = new ArrayList<>();
            for (String i : s.getItems()) {
                items.add(new ServiceSelectDTO(i));
            }
            s.setSelectItems(items);
        }
        return f;
    }

    /** Feeds SellPostDetailActivity every field but the specification and pictures. */
    static void fill(Activity spd, int month) {
        // Each reply uses the result code that picker's own test shows. The month is a parameter
        // so the caller can check the year wrap.
        spd.findViewById(R.id.tv_price).performClick();
        shadowOf(spd).receiveResult(next(spd, SellPriceActivity.class), 2, new Intent().putExtra("first", "12").putExtra("second", "100")
                .putExtra("firstUnit", "斤").putExtra("third", "50").putExtra("forth", "10").putExtra("secondUnit", "箱"));
        spd.findViewById(R.id.tv_time).performClick();
        shadowOf(spd).receiveResult(next(spd, SellDateSelectActivity.class), 3, new Intent().putExtra("pos", 1).putExtra("month", month).putExtra("xun", 2));
        spd.findViewById(R.id.tv_area).performClick();
        shadowOf(spd).receiveResult(next(spd, CitySelectActivity.class), 4, new Intent().putExtra("province", "北京市").putExtra("city", "北京市").putExtra("district", "朝阳区"));
        spd.findViewById(R.id.tv_address).performClick();
        shadowOf(spd).receiveResult(next(spd, AddressActivity.class), 6, new Intent().putExtra("address", "朝阳路1号"));
    }

    static View dialog() {
        idle();
        // Idles first so the dialog is built; with no dialog shown, this throws.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void supplyPostIsPaidThenUploadedAndStored() throws Exception {
        // Two small JPEG files are written, one named .png.
        File gallery = new File(context.getFilesDir(), "gallery");
        gallery.mkdirs();
        for (String name : new String[]{"a.jpg", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(gallery, name))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The app reads this property to find the folder; after the ll_noPic tap, the picture list
        // holds exactly these two files.
        System.setProperty("telterix.gallery", gallery.getPath());
        // Granting both permissions up front means no permission prompt stops the flow.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        String token = TestBackend.loginAs(context, USER_MOBILE);
        List<FruitDTO> fruits = RetrofitUtil.getInstance().getAPI().fruit(token).blockingFirst().body().getDtos();

        Activity selling = Robolectric.buildActivity(SellingActivity.class).setup().get();
        Intent chooser = next(selling, BuyPostTypeActivity.class);
        // The supply flow opens the chooser with pos 1. Code 1 from the chooser then starts
        // SellPostDetailActivity, which is built from that very intent.
        assertEquals(1, chooser.getIntExtra("pos", 0));
        shadowOf(selling).receiveResult(chooser, 1, new Intent().putExtra("fruit", fruits.get(0)).putExtra("fruitId", 1).putExtra("name", "苹果 - 苹果"));
        Intent form = next(selling, SellPostDetailActivity.class);
        ActivityController<SellPostDetailActivity> c = Robolectric.buildActivity(SellPostDetailActivity.class, form).setup();
        Activity spd = c.get();
        View confirm = spd.findViewById(R.id.tv_confirm);
        spd.findViewById(R.id.tv_specification).performClick();
        Intent specs = next(spd, SellSpecificationActivity.class);
        FruitDTO apple = (FruitDTO) specs.getSerializableExtra("fruit");
        // Item 1 of the first group is 70mm, and the specification picker replies with code 1.
        apple.getSpecification().get(0).getSelectItems().get(1).setSelect(true);
        shadowOf(spd).receiveResult(specs, 1, new Intent().putExtra("fruit", apple));
        Calendar now = Calendar.getInstance();
        fill(spd, 1);
        assertEquals("12元/斤，100斤起批", text(spd, R.id.tv_wholesalePrice));
        assertEquals("50元/箱，10斤/箱", text(spd, R.id.tv_a_sale));
        // Month 1 means next January whenever the current month is later than January, so the
        // label then carries next year's number.
        assertEquals(now.get(Calendar.MONTH) > 0 ? "期货：" + (now.get(Calendar.YEAR) + 1) + "年1月下旬" : "期货：1月下旬", text(spd, R.id.tv_time));
        assertEquals("北京市朝阳区", text(spd, R.id.tv_area));
        // Confirm stays disabled until pictures are added.
        assertFalse(confirm.isEnabled());
        spd.findViewById(R.id.ll_noPic).performClick();
        // The adapter has one item beyond the pictures, hence the − 1.
        assertEquals(2, ((RecyclerView) spd.findViewById(R.id.rv_pic)).getAdapter().getItemCount() - 1);
        assertTrue(confirm.isEnabled());

        int supplies = TestBackend.SERVER.store().objects("supplies").size();
        int files = PostRoutes.FILES.size();
        // Run twice to show the insufficient-coins dialog keeps appearing; neither attempt stores
        // a supply or uploads a file.
        for (int i = 0; i < 2; i++) {
            confirm.performClick();
            View d = dialog();
            for (String t : new String[]{"金币不足", "发布供应需消耗", "10金币", "金币不足，请先充值"}) {
                assertNotNull(t, find(d, t));
            }
            click(d, "去充值");
            assertEquals(RechargeActivity.class.getName(), shadowOf(spd).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
        assertEquals(supplies, TestBackend.SERVER.store().objects("supplies").size());
        assertEquals(files, PostRoutes.FILES.size());

        // Exactly the 10-coin cost. Pause and resume reload the balance, so the dialog becomes a
        // confirmation.
        account(2, 10);
        c.pause().resume();
        confirm.performClick();
        View d = dialog();
        assertNotNull(find(d, "10金币"));
        click(d, "确定");
        // The upload runs off the main thread; this polls up to 200 × 50 ms and idles each time so
        // main-thread callbacks run, until the form finishes.
        for (int i = 0; i < 200 && !spd.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Code 10 is the form's success result; fed back to SellingActivity, it finishes that too.
        assertEquals(10, shadowOf(spd).getResultCode());
        List<JsonObject> all = TestBackend.SERVER.store().objects("supplies");
        JsonObject supply = all.get(all.size() - 1);
        assertEquals(supplies + 1, all.size());
        assertEquals(2, supply.getAsJsonArray("pictures").size());
        for (JsonElement url : supply.getAsJsonArray("pictures")) {
            // The key is the last path segment of the picture URL.
            String key = url.getAsString().substring(url.getAsString().lastIndexOf('/') + 1);
            assertTrue(url.getAsString(), url.getAsString().startsWith("http://127.0.0.1:" + TestBackend.SERVER.port() + "/files/android"));
            // Both files, including b.png, get a .jpg key under /files/android on the test
            // server's port, and each key is present in FILES.
            assertTrue(key, key.matches("android\\d+[01]\\.jpg") && PostRoutes.FILES.containsKey(key));
        }
        assertEquals("[\"70mm\"]", supply.getAsJsonArray("specification").get(0).getAsJsonObject().get("items").toString());
        Activity detail = start(BuyDetailActivity.class, new Intent().putExtra("id", supply.get("id").getAsInt()));
        // The stored supply shows in BuyDetailActivity with its unit, quantity and specification.
        assertEquals("元/斤 100斤 70mm", text(detail, R.id.tv_priceUnit) + " " + text(detail, R.id.tv_goodsNum) + " " + text(detail, R.id.tv_spec));
        assertEquals(0, TestBackend.SERVER.store().find("accounts", "userId", 2).get("coin").getAsInt());
        Intent success = shadowOf(spd).getNextStartedActivity();
        assertEquals(1, success.getIntExtra("pos", 0));
        // The success screen shows the bonus 获得2积分.
        assertEquals("获得2积分", text(Robolectric.buildActivity(BuyPostSuccessActivity.class, success).setup().get(), R.id.tv_bonus));
        shadowOf(selling).receiveResult(form, 10, null);
        assertTrue(selling.isFinishing());

        // a picture that cannot be compressed stops the publishing with a message
        try (FileOutputStream out = new FileOutputStream(new File(gallery, "c.jpg"))) {
            out.write("no picture".getBytes());
        }
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        account(2, 10);
        // The same form intent is reused with the pear fruit; the pear form's confirm enables
        // without a specification pick.
        Activity pear = Robolectric.buildActivity(SellPostDetailActivity.class, new Intent(form).putExtra("fruit", fruits.get(1))).setup().get();
        fill(pear, 1);
        pear.findViewById(R.id.ll_noPic).performClick();
        assertTrue(pear.findViewById(R.id.tv_confirm).isEnabled());
        pear.findViewById(R.id.tv_confirm).performClick();
        click(dialog(), "确定");
        // Waits until FILES has grown by four over the count before the first post, that is two
        // more than the successful post's two.
        for (int i = 0; i < 200 && PostRoutes.FILES.size() < files + 4; i++) {
            Thread.sleep(50);
            idle();
        }
        // The failure shows a toast, and no supply is stored beyond the first.
        assertEquals("图片上传失败，请重试", toast());
        assertEquals(supplies + 1, TestBackend.SERVER.store().objects("supplies").size());
        // Back asks before leaving, and 离开 finishes with code 9.
        pear.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(dialog(), "离开");
        assertEquals(9, shadowOf(pear).getResultCode());
    }

    @Test
    public void matchListAsksAFailedPageAgainAndOnePageAtATime() throws Exception {
        String token = TestBackend.loginAs(context, "13800000001");
        // Purchase 3 of the other account is the post whose matches are listed.
        PurchasingDTO mine = RetrofitUtil.getInstance().getAPI().sellDetail(token, 3).blockingFirst().body();
        MatchActivity match = Robolectric.buildActivity(MatchActivity.class, new Intent(context, MatchActivity.class).putExtra("dto", mine)).setup().get();
        View scroll = match.findViewById(R.id.scroll_match);
        // The first scroll fails offline, and the next scroll asks for that page again.
        TestBackend.offline(true);
        Ui.scrollBottom(scroll);
        TestBackend.offline(false);
        Ui.scrollBottom(scroll);
        // Eleven matches plus the footer row.
        assertEquals(11 + 1, Ui.rows(match, R.id.rv_match));
        SwipeRefreshLayout swipe = match.findViewById(R.id.swipe_match);
        // A refresh that fails offline still clears the spinner.
        swipe.setRefreshing(true);
        TestBackend.offline(true);
        match.onRefresh();
        TestBackend.offline(false);
        assertFalse(swipe.isRefreshing());

        // replies wait on the main looper: a second scroll while page 2 is asked for asks nothing
        for (int i = 0; i < 10; i++) {
            // Ten more supplies of fruit 1 add a further page of matches.
            TestBackend.SERVER.store().add("supplies", TestBackend.SERVER.store().find("supplies", "fruitId", 1).deepCopy());
        }
        // Replies are posted to the main looper, so they wait until it runs.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> AndroidSchedulers.from(Looper.getMainLooper()));
        match.onRefresh();
        idle();
        Ui.scrollBottom(scroll);
        // The second scroll comes while page 2 is still pending, so it asks nothing.
        Ui.scrollBottom(scroll);
        // Runs one queued task, delivering one reply, before the next scroll asks for page 3.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Ui.scrollBottom(scroll);
        idle();
        TestBackend.trampoline();
        // Twenty-one matches plus the footer row.
        assertEquals(21 + 1, Ui.rows(match, R.id.rv_match));
    }
}
