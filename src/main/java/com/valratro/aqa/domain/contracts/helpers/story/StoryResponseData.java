/*
 * Maps one story from a response into typed fields. The questions in the story arrive wrapped in
 * QuestionDataWrapper, and its expert, user and application parts are read into their own classes.
 * Keys this class does not declare are skipped.
 */
package com.valratro.aqa.domain.contracts.helpers.story;

import com.valratro.aqa.domain.contracts.helpers.ApplicationDetails;
import com.valratro.aqa.domain.contracts.helpers.UserID;
import com.valratro.aqa.domain.contracts.helpers.expert.ExpertData;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoryResponseData {

    @JsonProperty("dateCreated")
    private Date dateCreated;

    /**
     * Null when the key is absent, as are storyId and dateCreated.
     */
    @JsonProperty("expert")
    private ExpertData expert;
    @JsonProperty("storyId")
    private String storyId;
    /**
     * Starts as an empty object, so getUserId returns non-null even when the response omits
     * userId. A setter call replaces this default.
     */
    @JsonProperty("userId")
    private UserID userId = new UserID();
    /**
     * An absent questions key leaves this empty list in place, so callers can iterate without a
     * null check.
     */
    @JsonProperty("questions")
    private List<QuestionDataWrapper> questions = new ArrayList<>();
    /**
     * Defaults to an empty object for the same reason, so getApplicationDetails is non-null when
     * application is missing.
     */
    @JsonProperty("application")
    private ApplicationDetails applicationDetails = new ApplicationDetails();

    public ApplicationDetails getApplicationDetails() {
        return applicationDetails;
    }

    public void setApplicationDetails(ApplicationDetails applicationDetails) {
        this.applicationDetails = applicationDetails;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public ExpertData getExpert() {
        return expert;
    }

    public void setExpert(ExpertData expert) {
        this.expert = expert;
    }

    public List<QuestionDataWrapper> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionDataWrapper> questions) {
        this.questions = questions;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public UserID getUserId() {
        return userId;
    }

    public void setUserId(UserID userId) {
        this.userId = userId;
    }
}
