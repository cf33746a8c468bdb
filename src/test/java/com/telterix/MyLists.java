/*
 * Helpers shared by the list tests. start resets the backend and logs a seeded mobile number in.
 * The record, coins and coin helpers read and overwrite JSON records in the server's store.
 * fromMine, page and row reach screens, pager pages and list rows by their visible text.
 * failedPageAgain and settle drive a list's load-more listener, one directly and one through
 * scroll-state changes. Most helpers idle the main looper first so that posted results are applied
 * before views are read.
 */
package com.telterix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telterix.activity.MainActivity;
import com.telterix.listeners.LoadMoreScrollListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the area's tests: user A (or another) logged in, the store's records, the screen's rows. */
final class MyLists {
    private MyLists() {
    }

    /**
     * Reset comes first so the login lands in fresh seed data; the order matches MineTest.setUp.
     */
    static void start(String mobile) throws Exception {
        TestBackend.reset();
        TestBackend.trampoline();
        TestBackend.loginAs(RuntimeEnvironment.getApplication(), mobile);
    }

    /** The screen a Mine tab entry starts, built from its intent. */
    static <T extends Activity> T fromMine(int entry, Class<T> screen) {
        // pos 4 opens the Mine tab. The returned screen is built from the intent the tap started,
        // so it receives that intent's extras.
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pos", 4)).setup().get();
        idle();
        main.findViewById(entry).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JsonObject record(String key, int id) {
        // Accounts are keyed by userId and every other kind by id. The delete test relies on this
        // returning null for a removed record.
        return TestBackend.SERVER.store().find(key, key.equals("accounts") ? "userId" : "id", id);
    }

    static void coins(int user, int coin) {
        // Overwrites the balance in the store directly, so the next request sees it.
        record("accounts", user).addProperty("coin", coin);
    }

    static int coin(int user) {
        return record("accounts", user).get("coin").getAsInt();
    }

    static List<String> texts(View view) {
        // Visibility is checked only on TextViews, so the children of a hidden ViewGroup are still
        // collected. An EditText counts too, since it is a TextView.
        List<String> all = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            all.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    /** The row of the list that shows the text. */
    static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled out of view is not found. fail
        // throws, so the null return is never reached.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        fail(text + " not in " + texts(list));
        return null;
    }

    /** The view of the pager's fragment made with that "pos". */
    static View page(AppCompatActivity activity, int pos) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // getInt returns 0 when "pos" is missing, so a fragment with arguments but no pos
            // matches page 0. A fragment whose view is not created yet is skipped.
            if (f.getArguments() != null && f.getArguments().getInt("pos") == pos && f.getView() != null) {
                return f.getView();
            }
        }
        fail("no page " + pos);
        return null;
    }

    /** The list's next page, asked for once without a network and then again: the rows it has then. */
    static int failedPageAgain(View list) throws Exception {
        // This reads RecyclerView's private field for the listener set through its single-listener
        // setter. A list whose listener is not a LoadMoreScrollListener throws a
        // ClassCastException.
        java.lang.reflect.Field field = RecyclerView.class.getDeclaredField("mScrollListener");
        field.setAccessible(true);
        LoadMoreScrollListener more = (LoadMoreScrollListener) field.get(list);
        // Offline is switched back off right after the first request, so a later test never starts
        // offline.
        TestBackend.offline(true);
        more.getData();
        TestBackend.offline(false);
        more.getData();
        idle();
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    /** A drag that comes to rest, as the user's scroll to the end of a list does. */
    static void settle(RecyclerView list) throws Exception {
        idle();
        // This calls the private setScrollState so that scroll listeners see the drag begin and
        // end, which scrollToPosition alone does not produce.
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        state.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        idle();
    }

}
