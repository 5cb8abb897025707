/*
 * Jackson request that sends PushRequestData under "deletePushRegistrationRequest". Unlike the
 * registration request, it lacks ignoreUnknown.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.PushRequestData;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UnregisterPushRequest {

    @JsonProperty(Fields.PUSH_REGISTRATION_REQUEST)
    private PushRequestData pushRequestData;

    public UnregisterPushRequest() {
    }

    public PushRequestData getPushRequestData() {
        return pushRequestData;
    }

    public void setPushRequestData(PushRequestData pushRequestData) {
        this.pushRequestData = pushRequestData;
    }

    private interface Fields {
        String PUSH_REGISTRATION_REQUEST = "deletePushRegistrationRequest";
    }
}
