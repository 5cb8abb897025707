/*
 * Builds the body for adding a question to a story: the story id, the asking user's id and the
 * question payload, which is written under the key question.
 */
package com.valratro.aqa.domain.contracts.helpers.story;

import com.valratro.aqa.domain.contracts.helpers.UserID;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class NewQuestionData {

    /**
     * Lets Jackson create an instance when reading this type.
     */
    public NewQuestionData(){
    }

    /**
     * Fills all three fields in one step. Any argument passed as null is omitted from the written
     * JSON.
     */
    public NewQuestionData(String storyId, UserID userId, QuestionRequestData questionRequestData){
        this.storyId = storyId;
        this.userId = userId;
        this.questionRequestData = questionRequestData;
    }

    public QuestionRequestData getQuestionRequestData() {
        return questionRequestData;
    }

    public void setQuestionRequestData(QuestionRequestData questionRequestData) {
        this.questionRequestData = questionRequestData;
    }

    @JsonProperty("question")
    private QuestionRequestData questionRequestData;


    public UserID getUserId() {
        return userId;
    }

    public void setUserId(UserID userId) {
        this.userId = userId;
    }

    @JsonProperty("userId")
    private UserID userId;

    @JsonProperty("storyId")
    private String storyId;

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }
}
