/*
 * Jackson request that sends PushRequestData under the key "pushRegistrationRequest", ignoring
 * unknown keys when read. Its response counterpart uses the same data type under a different key.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.PushRequestData;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterPushRequest {

    @JsonProperty(Fields.PUSH_REGISTRATION_REQUEST)
    private PushRequestData pushRequestData;

    public RegisterPushRequest() {
    }

    public PushRequestData getPushRequestData() {
        return pushRequestData;
    }

    public void setPushRequestData(PushRequestData pushRequestData) {
        this.pushRequestData = pushRequestData;
    }

    private interface Fields {
        String PUSH_REGISTRATION_REQUEST = "pushRegistrationRequest";
    }
}
