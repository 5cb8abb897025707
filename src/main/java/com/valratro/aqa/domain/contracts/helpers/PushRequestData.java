package com.valratro.aqa.domain.contracts.helpers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A user's push registration ids, sent to register or unregister them and read back from the
 * answer; unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushRequestData {

    /**
     * Only ever set and written to the request; there is no getter.
     */
    @JsonProperty("userId")
    private UserID userId;

    @JsonProperty("registrationIds")
    private List<String> registrationIds;

    public void setUserId(UserID userId) {
        this.userId = userId;
    }

    /**
     * Null when the answer has no "registrationIds".
     */
    public List<String> getRegistrationIds() {
        return registrationIds;
    }

    public void setRegistrationIds(List<String> registrationIds) {
        this.registrationIds = registrationIds;
    }
}
