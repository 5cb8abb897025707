package com.valratro.aqa.domain.contracts.helpers.story;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * An expert's answer to a question; the date is read from epoch milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnswerData {

    @JsonProperty("content")
    private String content;

    /**
     * Null when the answer has no "dateCreated".
     */
    @JsonProperty("dateCreated")
    private Date dateCreated;

    public String getContent() {
        return content;
    }

    public Date getDateCreated() {
        return dateCreated;
    }
}
