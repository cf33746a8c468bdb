/*
 * Checks three shared utilities under Robolectric: whether a formatted timestamp counts as today,
 * whether rounded-corner transformations with different radii get different ids, and whether the
 * keyboard helper leaves the soft input shown. Each test builds its own input from the application
 * context held in the field, so the tests share no state and can run in any order.
 */
package com.telterix;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telterix.utils.DateUtils;
import com.telterix.utils.KeyboardUtils;
import com.telterix.utils.RoundedCornersTransformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared utilities' rules that no screen test reaches. */
@RunWith(RobolectricTestRunner.class)
public class SharedCodeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void todayIsTheCalendarDayNotTheWeekday() throws Exception {
        // The pattern is the one the test assumes isToday parses, so both inputs pass through the
        // same format.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertTrue(DateUtils.isToday(format.format(new Date())));
        // Exactly seven days back (7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, kept long by the L)
        // is the same weekday but a different date, so this fails only if isToday compares
        // weekdays.
        assertFalse(DateUtils.isToday(format.format(new Date(System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000))));
    }

    @Test
    public void eachRoundedCornersKeepsItsRadius() {
        RoundedCornersTransformation small = new RoundedCornersTransformation(context, 4);
        RoundedCornersTransformation large = new RoundedCornersTransformation(context, 8);
        // Radii 4 and 8 must give different ids; ids that ignored the radius would make the two
        // transformations indistinguishable to anything keyed on getId.
        assertNotEquals(small.getId(), large.getId());
    }

    @Test
    public void showKeyboardLeavesItShown() {
        EditText edit = new EditText(context);
        KeyboardUtils.showKeyboard(edit, context);
        // The check reads Robolectric's shadow of the input method manager, not any view state,
        // and the EditText need not be attached to a window.
        assertTrue(shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }
}
