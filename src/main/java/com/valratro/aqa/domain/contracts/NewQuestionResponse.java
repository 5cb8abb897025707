/*
 * Reads the "story" key into StoryResponseData; with no setter, Jackson fills the package-private
 * field directly through its annotation.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.story.StoryResponseData;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewQuestionResponse {

    @JsonProperty(Fields.STORY)
    StoryResponseData storyResponseData;

    public StoryResponseData getStoryResponseData() {
        return storyResponseData;
    }

    private interface Fields {
        String STORY = "story";
    }
}
