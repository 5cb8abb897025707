package com.valratro.aqa.domain.contracts.helpers.story;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

/**
 * A question as sent to the server: its text, and optionally the chosen expert, the uploaded
 * picture, tags and the payment. Null fields are left out, so a question without an expert is
 * sent as a random one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class QuestionRequestData {

    @JsonProperty("content")
    private String content;

    @JsonProperty("expertId")
    private String expertId;

    @JsonProperty("attachmentId")
    private String attachmentId;

    @JsonProperty("tags")
    private List<String> tags;

    @JsonProperty("payment")
    private PaymentData paymentData;

    /**
     * Only the text is required; every other field stays null and is left out of the JSON until it
     * is set.
     */
    public QuestionRequestData(String content) {
        this.content = content;
    }

    public String getExpertId() {
        return expertId;
    }

    /**
     * Setting null makes the question random again, because null fields are not written.
     */
    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * A null list leaves out "tags"; an empty list is written as [].
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setPaymentData(PaymentData paymentData) {
        this.paymentData = paymentData;
    }

    @Override
    public String toString() {
        // Shows only whether a payment is set, so the signature and receipt never appear in this
        // text.
        return "QuestionRequestData{" +
                "content='" + content + '\'' +
                ", expertId='" + expertId + '\'' +
                ", attachmentId='" + attachmentId + '\'' +
                ", tags=" + tags +
                ", paid=" + (paymentData != null) +
                '}';
    }
}
