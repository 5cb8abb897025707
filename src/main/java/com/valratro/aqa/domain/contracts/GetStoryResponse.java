/*
 * Maps the JSON key "story" to StoryResponseData; Jackson uses the implicit no-argument
 * constructor to create it.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.story.StoryResponseData;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GetStoryResponse {

    @JsonProperty(Fields.STORY)
    StoryResponseData story;

    public StoryResponseData getStory() {
        return story;
    }

    public void setStory(StoryResponseData story) {
        this.story = story;
    }

    private interface Fields {
        String STORY = "story";
    }
}
