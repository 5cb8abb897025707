/*
 * Tests the My stream tab of MainActivity, which lists the signed-in user's threads. They load
 * from the server, and from the database when the device is offline or the server is down. The
 * list pages ten rows at a time, grows when its last loaded row is fetched, and puts the story
 * with the newest activity first. Opening a row starts ThreadActivity, and a refresh registers
 * again a user the server has lost.
 */
package com.valratro.aqa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valratro.aqa.domain.Conversation;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.services.UserNotFoundException;
import com.valratro.aqa.ui.activities.MainActivity;
import com.valratro.aqa.ui.activities.ThreadActivity;
import com.valratro.aqa.ui.fragments.MyStreamFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: My stream, the user's threads, and the paging and fallbacks of its list. */
public class MyStreamTest extends StoryTestBase {

    /** Opens My stream (MainActivity, tab 1) and returns its list once loaded. */
    static ListView openMyStream() throws Exception {
        // The "tab" extra of 1 selects My stream, and the list is found by its view tag rather
        // than an id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The list loads in the background, so settle runs before the list is looked up and read.
        settle();
        return (ListView) activity.getWindow().getDecorView().findViewWithTag("myStreamList");
    }

    @Test
    public void showsThreadsFromServerThenFromDatabaseOfflineAndOpensThread() throws Exception {
        String id = signIn("stream@example.com", false);
        Conversation question = ask(id, "Will it rain?", null, null);
        server.answerQuestion(question.getQuestionId(), "Sunshine all week.");

        ListView list = openMyStream();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0).contains("Sunshine all week."));
        // Clicking row 0 must start ThreadActivity with the story's id in the "threadId" extra.
        list.performItemClick(null, 0, 0);
        Intent thread = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(question.getStory().getStoryId(), thread.getStringExtra("threadId"));

        // With no active network the second list is read from the database, which the online load
        // filled.
        goOffline();
        list = openMyStream();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0).contains("Sunshine all week."));
    }

    @Test
    public void pagesNewestActivityFirstFromServerAndFromDatabaseWhenServerFails() throws Exception {
        // The free-question count is set before sign-in, so the account gets eleven, one for each
        // question asked below.
        server.setFreeQuestions(11);
        String id = signIn("pages@example.com", false);
        server.setFreeQuestions(1);
        String first = ask(id, "Question 0", null, null).getQuestionId();
        for (int i = 1; i < 11; i++) {
            ask(id, "Question " + i, null, null);
        }
        // Answering the oldest question gives its story the newest activity, moving it from last
        // place to first.
        server.answerQuestion(first, "Answer 0");

        ListView stream = openMyStream();
        assertTwoPagesNewestActivityFirst(stream);
        // the expert's row reused for one of the user's own: its picture opens no profile
        View own = stream.getAdapter().getView(1, stream.getAdapter().getView(0, null, stream), stream);
        Activity main = (Activity) stream.getContext();
        // Drains the screens started so far, so the check below sees only what the picture click
        // opened.
        opened(main);
        own.findViewById(R.id.image).performClick();
        assertEquals(Collections.emptyList(), opened(main));
        serverDown(() -> {
            ListView list = openMyStream();
            assertTwoPagesNewestActivityFirst(list);
            MyStreamFragment.getInstanceIfActive().refreshMyStream(); // a reload starts again at the first row
            settle();
            // After the reload only the first page of ten rows is back.
            assertEquals(10, list.getAdapter().getCount());
        });
    }

    /** Ten rows, then the eleventh once the last loaded row is drawn; the answered story on top. */
    private static void assertTwoPagesNewestActivityFirst(ListView list) throws Exception {
        assertEquals(10, list.getAdapter().getCount());
        // Fetching item 9, the last loaded row, starts the load of the next page; settle waits for
        // it, and the count grows from 10 to 11.
        list.getAdapter().getItem(9);
        settle();
        assertEquals(11, list.getAdapter().getCount());
        // With eleven questions, row 0 is the story answered with "Answer 0", and row 10 is
        // Question 1, the oldest unanswered one.
        assertTrue(row(list, 0).contains("Answer 0"));
        assertTrue(row(list, 10).contains("Question 1"));
    }

    @Test
    public void userTheServerLostIsRegisteredAgainOnRefresh() throws Exception {
        String id = signIn("lost@example.com", false);
        openMyStream();
        serverDown(() -> { }); // it comes back without its users
        // The refresh runs against the fresh server, which no longer knows the user.
        MyStreamFragment.getInstanceIfActive().refreshMyStream();
        settle();
        CommunicationService service = inject(CommunicationService.class);
        // The refresh registers the user again without showing an error dialog.
        assertNotNull(service.getUser(id));
        assertNull(errorMessage());
        // Asking for a story the server lacks still raises UserNotFoundException, even though the
        // user is registered again.
        assertThrows(UserNotFoundException.class, () -> service.getStory(id, "no-such-story", null));
    }
}
