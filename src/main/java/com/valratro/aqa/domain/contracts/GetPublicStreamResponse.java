/*
 * Jackson response that maps the "questionsPaging" key to a QuestionsPage of the public stream and
 * ignores any other keys. The private Fields interface keeps the key name local to this class.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.story.QuestionsPage;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetPublicStreamResponse {

    @JsonProperty(Fields.QUESTION_PAGING)
    private QuestionsPage questionsPage;

    public GetPublicStreamResponse() {
    }

    public QuestionsPage getQuestionsPage() {
        return questionsPage;
    }

    public void setQuestionsPage(QuestionsPage questionsPage) {
        this.questionsPage = questionsPage;
    }
    
    private interface Fields {
        String QUESTION_PAGING = "questionsPaging";
    }
}
