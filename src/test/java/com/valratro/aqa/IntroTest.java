/*
 * Drives the intro pager as a user would, pressing next through each page and checking that only
 * the press on the last page records the intro as shown and closes the screen.
 */
package com.valratro.aqa;

import android.support.v4.view.ViewPager;

import com.valratro.aqa.ui.activities.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2: the intro pager. */
public class IntroTest extends ScreenTestBase {

    @Test
    public void nextPagesThenLastPageAcceptsIntro() throws Exception {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        int pages = pager.getAdapter().getCount();
        // Starting at 1 presses next pages-1 times: with three pages the pager moves to items 1
        // and 2 and stops on the last page.
        for (int page = 1; page < pages; page++) {
            activity.findViewById(R.id.next).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertFalse(inject(AppPreferences.class).isIntroShown());
        activity.findViewById(R.id.next).performClick();
        assertTrue(inject(AppPreferences.class).isIntroShown());
        assertTrue(activity.isFinishing());
    }
}
