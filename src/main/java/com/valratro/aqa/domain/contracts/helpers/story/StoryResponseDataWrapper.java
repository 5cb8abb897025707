/*
 * Unwraps a JSON object that holds one story under the key story into StoryResponseData.
 * StoriesPage lists these wrappers.
 */
package com.valratro.aqa.domain.contracts.helpers.story;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoryResponseDataWrapper {

    /**
     * Package-private, and null when the story key is missing.
     */
    @JsonProperty("story")
    StoryResponseData storyResponseData;

    public StoryResponseData getStoryResponseData() {
        return storyResponseData;
    }

    public void setStoryResponseData(StoryResponseData storyResponseData) {
        this.storyResponseData = storyResponseData;
    }
}
