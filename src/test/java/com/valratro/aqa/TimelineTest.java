/*
 * Checks the public timeline in MainActivity against the test server. Questions are seeded through
 * CommunicationService by fresh lurkers, and the newest one is answered. The test then reads the
 * list's rows and paging through row(). A second test reloads the list while the server is down
 * and expects the rows kept and the intro error shown.
 */
package com.valratro.aqa;

import android.widget.ListView;

import com.valratro.aqa.domain.Conversation;
import com.valratro.aqa.domain.contracts.helpers.story.QuestionRequestData;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: the public timeline, and what a failed reload of a list leaves. */
public class TimelineTest extends ScreenTestBase {

    /** Each of n new lurkers asks one free random question, the last one newest. */
    private static void ask(String name, int n) throws Exception {
        CommunicationService service = inject(CommunicationService.class);
        for (int i = 0; i < n; i++) {
            // Each question needs its own lurker, named from name plus index, because a new lurker
            // gets one free question by default. With i running from 0 to n-1, question n-1 is the
            // last asked.
            service.registerLurker(name + i);
            service.sendQuestion(new QuestionRequestData(name + " question " + i), null, name + i, null);
        }
    }

    private static ListView timeline(MainActivity activity) {
        return (ListView) fragment(activity, R.id.content_frame).getView().findViewById(android.R.id.list);
    }

    @Test
    public void publicQuestionsAndAnswersPagedFromServer() throws Exception {
        ask("timeline", 9);
        List<Conversation> newest = new ArrayList<Conversation>();
        // Only the first conversation of the stream is read back. Row 0 later shows question 8
        // together with this answer, so it is the newest of the nine.
        inject(CommunicationService.class).getPublicStream(newest, 1, 0, null);
        server.answerQuestion(newest.get(0).getQuestionId(), "The stars say yes");

        ListView list = timeline(launch("timeline@example.com"));
        String first = row(list, 0);
        assertTrue(first, first.contains("timeline question 8") && first.contains("The stars say yes"));
        assertTrue(row(list, 1).contains("timeline question 7"));
        row(list, 3);
        row(list, 3); // drawn again while its next page loads
        settle();
        // Nine questions were asked, but the list holds eight once the next page has arrived. Row
        // 7 is question 1, so question 0 is not loaded yet.
        assertEquals(8, list.getAdapter().getCount());
        assertTrue(row(list, 7).contains("timeline question 1"));
    }

    @Test
    public void failedReloadKeepsRowsAndShowsError() throws Exception {
        ask("reload", 1);
        Start.addAccount("reload@example.com");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        ListView list = timeline(app.get());
        // Counted before the failing reload, so the count can be compared after it.
        int rows = list.getAdapter().getCount();
        serverDown(() -> {
            // Inside serverDown the reload fails, and pausing and resuming the activity makes it
            // load the list again, which raises the error dialog.
            app.pause().resume();
            settle();
            assertEquals(app.get().getString(R.string.activity_intro_errorDialog), errorMessage());
            assertEquals(rows, list.getAdapter().getCount());
            assertTrue(row(list, 0).contains("reload question 0"));
        });
    }
}
