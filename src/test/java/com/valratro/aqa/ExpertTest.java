/*
 * Opens ExpertActivity in two ways: from the experts list, and from a hand-made intent for an
 * expert the server does not know. Real bitmap decoding lets the tests check image sizes. The
 * first test checks the name, description, response time and the 128x128 server avatar. The second
 * checks the error message, that the 96x96 placeholder remains, and that OK closes the screen.
 */
package com.valratro.aqa;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.ui.activities.ExpertActivity;
import com.valratro.aqa.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: an expert's profile. Pictures are really decoded (NATIVE). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpertTest extends ScreenTestBase {

    /**
     * Builds the profile from the given intent through its full lifecycle and lets its queued work
     * run.
     */
    private static ExpertActivity open(Intent intent) throws InterruptedException {
        ExpertActivity activity = Robolectric.buildActivity(ExpertActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void profileFromListShowsServerDetails() throws Exception {
        MainActivity main = launch("profile@example.com");
        opened(main);
        click(main, R.id.left_drawer, R.id.experts);
        ListView list = (ListView) fragment(main, R.id.content_frame).getView().findViewById(android.R.id.list);
        // Clicks the second row, at position 1, whose profile is Orion Blake.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ExpertActivity profile = open(shadowOf(main).getNextStartedActivity());
        assertEquals("Orion Blake", profile.getTitle());
        assertTrue(((TextView) profile.findViewById(R.id.content)).getText().toString().startsWith("Tarot and numerology."));
        assertEquals("Average response time: 15 min", ((TextView) profile.findViewById(R.id.responseTime)).getText());
        assertEquals("128x128", PictureTest.size((ImageView) profile.findViewById(R.id.image))); // the server's avatar
    }

    @Test
    public void unknownExpertShowsMessageThenCloses() throws Exception {
        // Id 99 is an expert the server does not have, and the names are given with an underscore.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertActivity.class)
                .putExtra("expert", new Expert("99", "Gone_Away", "Gone_Away", "", 600, true));
        ExpertActivity profile = open(intent);
        // The message shows Gone_Away with the underscore turned into a space, as Gone Away.
        assertEquals("The expert Gone Away is no longer available", errorMessage());
        assertEquals("96x96", PictureTest.size((ImageView) profile.findViewById(R.id.image))); // the placeholder stays
        pressOk();
        assertTrue(profile.isFinishing());
    }
}
