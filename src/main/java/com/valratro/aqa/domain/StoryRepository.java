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
     * Appends stories of the given type to the list starting at offset; the int result is left to
     * the implementation.
     */
    int load(List<Story> list, int type, int offset);

}
