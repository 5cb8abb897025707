/*
 * Jackson response that reads the "attachment" key into AttachmentData, ignoring other keys. The
 * field is package-private and is also reachable through the public getter and setter.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.story.AttachmentData;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadPictureResponse {

    @JsonProperty(Fields.ATTACHMENT)
    AttachmentData attachment;

    public UploadPictureResponse() {
    }

    public AttachmentData getAttachment() {
        return attachment;
    }

    public void setAttachment(AttachmentData attachment) {
        this.attachment = attachment;
    }

    private interface Fields {
        String ATTACHMENT = "attachment";
    }
}
