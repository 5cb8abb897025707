/*
 * A story's conversation list that the controller fills, titles, scrolls and binds to a story and
 * expert.
 */
package com.valratro.aqa.ui.views;

import com.valratro.aqa.domain.Expert;

/**
 * The conversations of one story.
 */
public interface ThreadView extends ListView {
    void setThreadDetails(String storyId, Expert expert);

    void scrollListToPosition(int position);

    void setTitle(CharSequence title);
}
