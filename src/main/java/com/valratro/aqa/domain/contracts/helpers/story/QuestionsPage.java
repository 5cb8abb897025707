/*
 * Models one page of questions, made up of a total count and QuestionDataWrapper entries.
 */
package com.valratro.aqa.domain.contracts.helpers.story;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionsPage {

    /**
     * Bound to the singular key questionTotal, which differs from the field name. The annotation
     * has to stay if the field is renamed.
     */
    @JsonProperty("questionTotal")
    private int questionsTotal;

    public List<QuestionDataWrapper> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionDataWrapper> questions) {
        this.questions = questions;
    }

    /**
     * Not initialised, so it is null, not empty, when the key is missing.
     */
    @JsonProperty("questions")
    private List<QuestionDataWrapper> questions;

    public int getQuestionsTotal() {
        return questionsTotal;
    }

    public void setQuestionsTotal(int questionsTotal) {
        this.questionsTotal = questionsTotal;
    }

}
