/*
 * Reads PushRequestData from "deletePushRegistrationResponse". Without ignoreUnknown, any extra
 * top-level key fails deserialization under Jackson's default settings.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.PushRequestData;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UnregisterPushResponse {

    @JsonProperty(Fields.PUSH_REGISTRATION_RESPONSE)
    private PushRequestData pushRequestData;

    public UnregisterPushResponse() {
    }

    public PushRequestData getPushRequestData() {
        return pushRequestData;
    }

    public void setPushRequestData(PushRequestData pushRequestData) {
        this.pushRequestData = pushRequestData;
    }

    private interface Fields {
        String PUSH_REGISTRATION_RESPONSE = "deletePushRegistrationResponse";
    }
}
