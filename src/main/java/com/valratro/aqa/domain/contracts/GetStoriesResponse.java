/*
 * Jackson response that reads the "storiesPaging" key into a StoriesPage, ignoring unknown keys.
 * The getter is named getPage instead of matching the field, so callers use getPage to reach it.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.story.StoriesPage;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetStoriesResponse {

    @JsonProperty(Fields.STORIES_PAGING)
    StoriesPage storiesPage;

    public GetStoriesResponse() {
    }

    public StoriesPage getPage() {
        return storiesPage;
    }

    public void setStoriesPage(StoriesPage storiesPage) {
        this.storiesPage = storiesPage;
    }

    private interface Fields {
        String STORIES_PAGING = "storiesPaging";
    }
}
