/*
 * Test helpers that drive Robolectric screens without real input or layout. They drain the paused
 * main looper, bind a single list row through its adapter, count adapter items, fire a
 * ScrollBottomScrollView's bottom callback directly, find an attached support fragment by type and
 * name the activity a screen started last.
 */
package com.telterix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telterix.views.ScrollBottomScrollView;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Small helpers shared by the tests of the home, market, detail and chat screens. */
final class Ui {
    private Ui() {
    }

    static void idle() {
        // Runs every task queued on the main looper, so updates posted by callbacks are visible
        // before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds row `position` of the list as the list would and returns its view. */
    @SuppressWarnings("unchecked")
    static View row(View list, int position) {
        RecyclerView rv = (RecyclerView) list;
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        // The holder is created for the row's own view type, so lists with several row layouts
        // bind the matching holder; no measure or layout pass is needed.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static int rows(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /** What the scroll view reports when it reaches its bottom. */
    static void scrollBottom(View view) throws Exception {
        // Reads the private listener field by reflection and calls it, so no scroll gesture or
        // layout is needed; if no listener was set, the call throws NullPointerException.
        Field f = ScrollBottomScrollView.class.getDeclaredField("listener");
        f.setAccessible(true);
        ((ScrollBottomScrollView.OnScrollBottomListener) f.get(view)).srollToBottom();
    }

    static <T> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of that type, or null when none matches.
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents give the target class name, and implicit ones give action and data
        // joined by a space, such as "android.intent.action.DIAL tel:10086". Null when nothing new
        // was started, since each call consumes the intent it returns.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() + " " + intent.getData()
                : intent.getComponent().getClassName();
    }
}
