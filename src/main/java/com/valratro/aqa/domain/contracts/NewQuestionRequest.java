/*
 * Jackson request that nests NewQuestionData under the key "askQuestion". With NON_NULL inclusion,
 * null properties are left out when written, so a request whose question data is null serializes
 * to an empty object {}.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.story.NewQuestionData;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class NewQuestionRequest {

    @JsonProperty(Fields.QUESTION)
    NewQuestionData newQuestionData;

    public NewQuestionData getNewQuestionData() {
        return newQuestionData;
    }

    public void setNewQuestionData(NewQuestionData newQuestionData) {
        this.newQuestionData = newQuestionData;
    }

    private interface Fields {
        String QUESTION = "askQuestion";
    }
}
