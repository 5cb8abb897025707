package com.valratro.aqa.domain.contracts.helpers.story;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An uploaded picture, known by the id the server gave it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AttachmentData {

    /**
     * Only the id is read; other keys in the answer are ignored.
     */
    @JsonProperty("attachmentId")
    private String attachmentId;

    public String getAttachmentId() {
        return attachmentId;
    }
}
