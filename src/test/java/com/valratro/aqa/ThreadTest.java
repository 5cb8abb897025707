package com.valratro.aqa;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valratro.aqa.domain.Conversation;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.ui.activities.ThreadActivity;
import com.valratro.aqa.widgets.ConversationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: a story's thread, scrolled to its latest activity, refreshed, and its follow-up question. */
public class ThreadTest extends StoryTestBase {

    /** Opens the thread of the story and lets it load. */
    static ThreadActivity openThread(String storyId) throws Exception {
        // a finger-used device: the list scrolls to the selected row without selecting it
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreadActivity.class).putExtra("threadId", storyId);
        ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** The row of the conversation at position, as the thread's list shows it. */
    static ConversationView conversation(ThreadActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // With no view to reuse, the adapter builds a fresh row, so this reads the data at
        // position whether or not that row is on screen.
        return (ConversationView) list.getAdapter().getView(position, null, list).findViewById(R.id.conversation);
    }

    /** The first row shown whole at the top of the list, where the thread scrolls its latest row to. */
    static int topRow(ListView list) {
        // A row partly scrolled above the top (negative top) is not shown whole, so the next
        // position counts. First visible 0 with its top at -12 gives 1. The list needs at least
        // one child, else getChildAt(0) is null.
        return list.getFirstVisiblePosition() + (list.getChildAt(0).getTop() < 0 ? 1 : 0);
    }

    @Test
    public void showsConversationsScrolledToLatestRefreshesAndKeepsPaidFollowUpUnsent() throws Exception {
        // The allowance is read when the lurker is made, so four free questions cover the four
        // asks below.
        server.setFreeQuestions(4);
        String id = signIn("thread@example.com", true);
        // Later lurkers get the default single free question again.
        server.setFreeQuestions(1);
        String storyId = ask(id, "First?", null, null).getStory().getStoryId();
        String second = ask(id, "Second?", storyId, null).getQuestionId();
        ask(id, "Third?", storyId, null);
        ask(id, "Fourth?", storyId, null);

        ThreadActivity activity = openThread(storyId);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(4, list.getAdapter().getCount());
        // Four rows with the last one visible: the thread opens at its latest question.
        assertEquals(3, list.getLastVisiblePosition());

        // the latest activity is now above the last row, which the list shows whole
        server.answerQuestion(second, "Answer two.");
        shadowOf(activity).clickMenuItem(R.id.refresh);
        settle();
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(row(list, 1).contains("Answer two."));
        // Answering the second question makes row 1 the latest activity, so the refresh scrolls it
        // to the top.
        assertEquals(1, topRow(list));

        EditText question = (EditText) activity.findViewById(R.id.question);
        question.setText("And next year?");
        activity.findViewById(R.id.askButton).performClick();
        settle();
        // The four free questions are spent, so the follow-up is not sent and the story keeps four
        // conversations.
        assertEquals(4, inject(CommunicationService.class).getStory(id, storyId, null).getConversations().size());
        // The question text is kept after the failed payment.
        assertEquals("And next year?", question.getText().toString());
        // a follow-up goes to the story's expert: the chosen-expert product, which the store does not sell here
        assertEquals("Payment failed: Unable to buy item question_selected", errorMessage());
    }

    /** A follow-up stores the story's conversations with their expert, so offline the answer still names him. */
    @Test
    public void offlineThreadNamesExpertAfterFollowUp() throws Exception {
        // Two free questions, one for each ask.
        server.setFreeQuestions(2);
        String id = signIn("thread-offline@example.com", true);
        server.setFreeQuestions(1);
        Conversation first = ask(id, "First?", null, null);
        server.answerQuestion(first.getQuestionId(), "Answer one.");
        ask(id, "Second?", first.getStory().getStoryId(), null);
        // Offline only after the follow-up, so the thread is read from what the follow-up stored.
        goOffline();
        ListView list = (ListView) openThread(first.getStory().getStoryId()).findViewById(android.R.id.list);
        assertTrue(row(list, 0).contains("Stella Marin"));
    }
}
