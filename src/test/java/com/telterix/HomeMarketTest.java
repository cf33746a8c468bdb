/*
 * Robolectric tests for the home tab's news feed, banner and article search, the market tab's
 * supply list and search, and the supply detail screen. Each test opens MainActivity on a tab
 * chosen by the "pos" extra and idles the main looper, so the first pages have loaded before any
 * assertion. Paging is driven by scrolling to the bottom, and taking the backend offline checks
 * that a failed page is retried and that a refresh returns to the first page. One test holds
 * requests in flight with a TestScheduler, to check that overlapping scrolls and refreshes add
 * each page only once.
 */
package com.telterix;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterix.activity.ArticleDetailActivity;
import com.telterix.activity.ArticleSearchActivity;
import com.telterix.activity.BuyDetailActivity;
import com.telterix.activity.LabelListActivity;
import com.telterix.activity.LoginActivity;
import com.telterix.activity.MainActivity;
import com.telterix.api.RetrofitUtil;
import com.telterix.fragment.BuyFragment;
import com.telterix.fragment.HomeFragment;
import com.telterix.views.ConvenientBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.telterix.Ui.idle;
import static com.telterix.Ui.next;
import static com.telterix.Ui.row;
import static com.telterix.Ui.rows;
import static com.telterix.Ui.scrollBottom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeMarketTest {
    /**
     * Application context set in setUp, used for intents and the login.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Reset clears backend state from earlier tests, then trampoline makes Rx work
        // synchronous.
        TestBackend.reset();
        TestBackend.trampoline();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * pos 0 selects the home tab and pos 1 the market tab. idle lets fragment transactions and
     * first loads finish before the caller inspects views.
     */
    private MainActivity main(int pos) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("pos", pos)).setup().get();
        idle();
        return main;
    }

    private HomeFragment home(MainActivity main) {
        return Ui.fragment(main, HomeFragment.class);
    }

    @Test
    public void homeFeedPagesRefreshesAndShowsNotice() throws Exception {
        MainActivity main = main(0);
        // The first page holds 10 articles.
        assertEquals(10, rows(main, R.id.rv_home));
        assertEquals("欢迎来到鲜农通，诚信交易，平台护航", ((TextView) main.findViewById(R.id.tv_topHome)).getText().toString());
        assertEquals("荔枝上市首日热销", ((TextView) row(main.findViewById(R.id.rv_home), 0).findViewById(R.id.tv_title)).getText());
        // A scroll while offline fails. The next scroll, online, must ask for the same page again
        // and reach 12 articles plus one extra row. A third scroll adds nothing, because there are
        // no further pages.
        TestBackend.offline(true);
        scrollBottom(main.findViewById(R.id.scroll_home));
        TestBackend.offline(false);
        scrollBottom(main.findViewById(R.id.scroll_home));
        assertEquals(12 + 1, rows(main, R.id.rv_home));
        scrollBottom(main.findViewById(R.id.scroll_home));
        assertEquals(12 + 1, rows(main, R.id.rv_home));

        // A refresh drops the loaded pages and returns to the first 10.
        home(main).onRefresh();
        assertEquals(10, rows(main, R.id.rv_home));
        // Tapping the home tab again keeps the first page and leaves no refresh indicator running.
        main.findViewById(R.id.tv_tabHome).performClick();
        assertEquals(10, rows(main, R.id.rv_home));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_home)).isRefreshing());

        row(main.findViewById(R.id.rv_home), 1).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        // Row 1 opens the article with id 11.
        assertEquals(11, article.getIntExtra("id", 0));

        // A refresh that fails offline must still stop the refresh indicator.
        TestBackend.offline(true);
        home(main).refresh();
        TestBackend.offline(false);
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_home)).isRefreshing());
    }

    @Test
    public void homeWaitsForFirstPageAndHidesEmptyNotice() throws Exception {
        // An empty platform notice must hide the notice bar.
        TestBackend.SERVER.store().dictionary().addProperty("platform_notice", "");
        // IO work waits until triggerActions, so requests can be held in flight.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        MainActivity main = main(0);
        // A scroll before the first page arrives must not add a page. After the trigger there are
        // still only 10 rows.
        scrollBottom(main.findViewById(R.id.scroll_home));
        io.triggerActions();
        assertEquals(10, rows(main, R.id.rv_home));
        assertEquals(View.GONE, main.findViewById(R.id.frame_top).getVisibility());
        // a second scroll and a refresh while page 2 is on its way
        scrollBottom(main.findViewById(R.id.scroll_home));
        scrollBottom(main.findViewById(R.id.scroll_home));
        home(main).onRefresh();
        io.triggerActions();
        assertEquals(10, rows(main, R.id.rv_home));
        // Two more scrolls load page 2 only once, giving 12 plus one row.
        scrollBottom(main.findViewById(R.id.scroll_home));
        scrollBottom(main.findViewById(R.id.scroll_home));
        io.triggerActions();
        assertEquals(12 + 1, rows(main, R.id.rv_home));
    }

    @Test
    public void bannerPagesOpenKeyedArticle() {
        MainActivity main = main(0);
        ConvenientBanner banner = main.findViewById(R.id.banner_home);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Two banner pages, with one indicator dot each.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) banner.getChildAt(1)).getChildCount());
        // Five seconds of looper time let the banner turn by itself from item 0 to item 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        idle();
        pager.getChildAt(0).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        // Banner page 0 opens the article with id 12.
        assertEquals(12, article.getIntExtra("id", 0));
        home(main).onItemClick(1);
        // A click on banner item 1 starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, article).setup().get();
        assertEquals("荔枝上市首日热销", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("荔枝上市首日热销：详细内容", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void articleSearchByHotWordOrText() {
        // The placeholder is set before the screens load, so the search field's hint must come
        // from this dictionary entry.
        TestBackend.SERVER.store().dictionary().addProperty("news_search_placeholder", "找行情");
        MainActivity main = main(0);
        main.findViewById(R.id.img_search).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleSearchActivity.class.getName(), open.getComponent().getClassName());
        ArticleSearchActivity search = Robolectric.buildActivity(ArticleSearchActivity.class, open).setup().get();
        EditText edit = search.findViewById(R.id.edit_search);
        assertEquals("找行情", edit.getHint().toString());
        ViewGroup hot = search.findViewById(R.id.ll_hot);
        assertEquals(2, hot.getChildCount());
        // A tap on the first hot word fills the field with it and searches, giving 4 results plus
        // one row.
        hot.getChildAt(0).performClick();
        assertEquals("行情", edit.getText().toString());
        assertEquals(4 + 1, rows(search, R.id.rv_articleSearch));
        row(search.findViewById(R.id.rv_articleSearch), 0).performClick();
        // The first result opens the article with id 9.
        assertEquals(9, shadowOf(search).getNextStartedActivity().getIntExtra("id", 0));

        // A search with no match shows the no-data text and hides the list.
        edit.setText("没有这个词");
        search.findViewById(R.id.tv_search).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_noData).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rv_articleSearch).getVisibility());
    }

    @Test
    public void marketListsPagesAndSearches() throws Exception {
        MainActivity main = main(1);
        assertEquals(10, rows(main, R.id.rv_buy));
        assertEquals("国光苹果", ((TextView) row(main.findViewById(R.id.rv_buy), 0).findViewById(R.id.tv_title)).getText());
        scrollBottom(main.findViewById(R.id.scroll_buy));
        // Scrolling loads page 2, giving 12 items plus one row.
        assertEquals(12 + 1, rows(main, R.id.rv_buy));
        BuyFragment buy = Ui.fragment(main, BuyFragment.class);
        // After a refresh, the fragment's backing list holds only the 10 items of the first page,
        // not the first page added to the old ones.
        buy.onRefresh();
        assertEquals(10, buy.getAl().size());

        ((EditText) main.findViewById(R.id.edit_search)).setText("特惠");
        main.findViewById(R.id.tv_search).performClick();
        // The search for this term finds one supply, id 6, plus the extra row.
        assertEquals(1 + 1, rows(main, R.id.rv_buy));
        row(main.findViewById(R.id.rv_buy), 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(6, detail.getIntExtra("id", 0));

        ((EditText) main.findViewById(R.id.edit_search)).setText("榴莲");
        main.findViewById(R.id.tv_search).performClick();
        // A search with no match shows the no-data text in place of the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_noData).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rv_buy).getVisibility());
    }

    @Test
    public void marketCallDialsSupplierOrAsksLogin() {
        MainActivity main = main(1);
        // A call from a row opens login when logged out. After loginAs, the same button dials the
        // supplier.
        row(main.findViewById(R.id.rv_buy), 0).findViewById(R.id.tv_call).performClick();
        assertEquals(LoginActivity.class.getName(), next(main));
        TestBackend.loginAs(context, "13800000001");
        row(main.findViewById(R.id.rv_buy), 0).findViewById(R.id.tv_call).performClick();
        assertEquals(Intent.ACTION_DIAL + " tel:13800000002", next(main));
    }

    @Test
    public void supplyDetailCollectsAndDials() {
        Intent open = new Intent(context, BuyDetailActivity.class).putExtra("id", 6);
        BuyDetailActivity detail = Robolectric.buildActivity(BuyDetailActivity.class, open).setup().get();
        assertEquals("黄元帅苹果特惠", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1000斤", ((TextView) detail.findViewById(R.id.tv_goodsNum)).getText().toString());
        assertEquals("山东省烟台市", ((TextView) detail.findViewById(R.id.tv_origin)).getText().toString());
        // Collecting while logged out opens login, and the screen stays open for the login that
        // follows.
        detail.findViewById(R.id.frame_collect).performClick();
        assertEquals(LoginActivity.class.getName(), next(detail));

        String token = TestBackend.loginAs(context, "13800000001");
        TextView label = detail.findViewById(R.id.tv_collect);
        // Each click flips the label, and the server's collected flag is checked through the API
        // after each one.
        detail.findViewById(R.id.frame_collect).performClick();
        assertEquals("已收藏", label.getText().toString());
        assertTrue(RetrofitUtil.getInstance().getAPI().buyDetail(token, 6).blockingFirst().body().getCollected());
        detail.findViewById(R.id.frame_collect).performClick();
        assertEquals("收藏", label.getText().toString());
        assertFalse(RetrofitUtil.getInstance().getAPI().buyDetail(token, 6).blockingFirst().body().getCollected());

        detail.findViewById(R.id.frame_call).performClick();
        assertEquals(Intent.ACTION_DIAL + " tel:13800000002", next(detail));

        // The labels row opens the label list. Its row 1 shows the post's second label option.
        detail.findViewById(R.id.tv_labels).performClick();
        Intent labels = shadowOf(detail).getNextStartedActivity();
        LabelListActivity list = Robolectric.buildActivity(LabelListActivity.class, labels).setup().get();
        assertEquals("坏果包赔", ((TextView) row(list.findViewById(R.id.rv_labelList), 1).findViewById(R.id.tv_option)).getText().toString());
    }
}
