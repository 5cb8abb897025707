/*
 * Models one page of stories, made up of a total count and StoryResponseDataWrapper entries.
 */
package com.valratro.aqa.domain.contracts.helpers.story;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoriesPage {


    @JsonProperty("storiesTotal")
    private int storiesTotal;

    /**
     * Has no setter, so Jackson fills it through the field annotation. It stays null if the key is
     * absent.
     */
    @JsonProperty("stories")
    private List<StoryResponseDataWrapper> stories;

    public List<StoryResponseDataWrapper> getStories() {
        return stories;
    }

    public int getStoriesTotal() {
        return storiesTotal;
    }

    public void setStoriesTotal(int storiesTotal) {
        this.storiesTotal = storiesTotal;
    }


}
