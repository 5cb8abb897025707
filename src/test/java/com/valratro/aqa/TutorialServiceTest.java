/*
 * Calls TutorialCommunicationServiceImpl with arbitrary user names and ids. It checks that
 * stories, a single story, the public stream and the expert lists come back with the same fixed
 * content, and that getStories also stores its stories locally.
 */
package com.valratro.aqa;

import com.valratro.aqa.db.DatabaseHelper;
import com.valratro.aqa.domain.Conversation;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.domain.Story;
import com.valratro.aqa.services.impl.TutorialCommunicationServiceImpl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 16: the tutorial service answers from the tutorial assets, whatever it is asked. */
public class TutorialServiceTest extends AppTestBase {

    @Test
    public void storiesStoryPublicStreamAndExpertsComeFromTutorialAssets() {
        TutorialCommunicationServiceImpl tutorial = inject(TutorialCommunicationServiceImpl.class);
        List<Story> stories = new ArrayList<Story>();
        // The result is the story count, 2, for a user name that was never registered. The first
        // story, tutorial-story-2, carries no expert.
        assertEquals(2, tutorial.getStories(stories, "anyone", 1, 5, null));
        assertEquals("tutorial-story-2", stories.get(0).getStoryId());
        assertNull(stories.get(0).getExpert());
        assertEquals("Aurora Sky", stories.get(1).getConversations().get(1).getExpert().getName());
        // getStories also wrote its two stories to the local database, so this DatabaseHelper load
        // finds both.
        assertEquals(2, inject(DatabaseHelper.class).load(new ArrayList<Story>(), 10, 0));

        // The story id asked for plays no part: "any-story" still yields tutorial-story-1 with its
        // two conversations.
        Story story = tutorial.getStory("anyone", "any-story", null);
        assertEquals("tutorial-story-1", story.getStoryId());
        assertEquals(2, story.getConversations().size());
        // Only the first 16 characters of the answer are compared.
        assertEquals("Your chart shows", story.getConversations().get(0).getAnswer().substring(0, 16));

        List<Conversation> stream = new ArrayList<Conversation>();
        assertEquals(3, tutorial.getPublicStream(stream, 1, 0, null));
        assertEquals(3, stream.size());
        assertEquals("Felix Stern", stream.get(0).getExpert().getName());
        assertEquals(34, stream.get(0).getAuthorAge());

        List<Expert> online = new ArrayList<Expert>();
        // The flag set to true yields 2 experts, while false yields all 3, so it narrows the list.
        assertEquals(2, tutorial.getExperts(online, 1, 0, true, null));
        assertEquals(3, tutorial.getExperts(new ArrayList<Expert>(), 1, 0, false, null));
    }
}
