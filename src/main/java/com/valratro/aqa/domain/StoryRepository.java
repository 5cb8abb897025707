package com.valratro.aqa.domain;

import java.util.List;

/**
 * Defines interface for accessing Stories.
 */
public interface StoryRepository {

    /**
     * Returns the story stored under the given id.
     */
    Story loadStory(String storyId);

    void createOrUpdate(Story story);

    /**
     * Appends up to max stories to the list starting at offset, and returns the total count.
     */
    int load(List<Story> stories, int max, int offset);

}
