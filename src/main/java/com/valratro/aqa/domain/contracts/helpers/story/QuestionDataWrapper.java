/*
 * Unwraps a JSON object that holds a single question key into a QuestionResponseData.
 * QuestionsPage and StoryResponseData hold lists of these wrappers rather than bare questions.
 */
package com.valratro.aqa.domain.contracts.helpers.story;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionDataWrapper {

    @JsonProperty("question")
    private QuestionResponseData questionResponseData;

    public QuestionResponseData getQuestionResponseData() {
        return questionResponseData;
    }

    public void setQuestionResponseData(QuestionResponseData questionResponseData) {
        this.questionResponseData = questionResponseData;
    }
}
