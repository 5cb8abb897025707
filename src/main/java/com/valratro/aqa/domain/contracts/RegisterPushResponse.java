/*
 * Jackson response that reads PushRequestData from the key "pushRegistrationResponse", skipping
 * unknown keys. It shares its payload type with the registration request, so both sides use one
 * data shape.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.PushRequestData;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterPushResponse {

    @JsonProperty(Fields.PUSH_REGISTRATION_RESPONSE)
    private PushRequestData pushRequestData;

    public RegisterPushResponse() {
    }

    public PushRequestData getPushRequestData() {
        return pushRequestData;
    }

    public void setPushRequestData(PushRequestData pushRequestData) {
        this.pushRequestData = pushRequestData;
    }

    private interface Fields {
        String PUSH_REGISTRATION_RESPONSE = "pushRegistrationResponse";
    }
}
