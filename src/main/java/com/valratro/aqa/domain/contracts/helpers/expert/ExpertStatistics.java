/*
 * Holds an expert's question counters and average response time, as read from the nested
 * statistics object of an expert record. Each value is a primitive int, so any key missing from
 * the JSON reads back as 0 and cannot be told apart from a real zero.
 */
package com.valratro.aqa.domain.contracts.helpers.expert;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpertStatistics {

    @JsonProperty("answeredPrivateQuestions")
    private int answeredPrivateQuestions;

    @JsonProperty("answeredRandomQuestions")
    private int answeredRandomQuestions;

    /**
     * The key is matched exactly as avarageResponseTimeInSec. The annotation text, not the Java
     * field name, decides which JSON field binds here.
     */
    @JsonProperty("avarageResponseTimeInSec")
    private int avarageResponseTimeInSec;

    @JsonProperty("notAnsweredPrivateQuestions")
    private int notAnsweredPrivateQuestions;

    public int getAnsweredPrivateQuestions() {
        return answeredPrivateQuestions;
    }

    public void setAnsweredPrivateQuestions(int answeredPrivateQuestions) {
        this.answeredPrivateQuestions = answeredPrivateQuestions;
    }

    public int getAnsweredRandomQuestions() {
        return answeredRandomQuestions;
    }

    public void setAnsweredRandomQuestions(int answeredRandomQuestions) {
        this.answeredRandomQuestions = answeredRandomQuestions;
    }

    public int getAvarageResponseTimeInSec() {
        return avarageResponseTimeInSec;
    }

    public void setAvarageResponseTimeInSec(int avarageResponseTimeInSec) {
        this.avarageResponseTimeInSec = avarageResponseTimeInSec;
    }

    public int getNotAnsweredPrivateQuestions() {
        return notAnsweredPrivateQuestions;
    }

    public void setNotAnsweredPrivateQuestions(int notAnsweredPrivateQuestions) {
        this.notAnsweredPrivateQuestions = notAnsweredPrivateQuestions;
    }
}
