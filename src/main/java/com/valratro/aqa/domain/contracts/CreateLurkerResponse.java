/*
 * Jackson response body whose "lurker" key is read into a UserResponse. Any other top-level keys
 * in the JSON are skipped, so they do not make deserialization fail.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.user.UserResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateLurkerResponse {

    @JsonProperty(Fields.LURKER)
    private UserResponse lurkerResponse;

    public UserResponse getLurkerResponse() {
        return lurkerResponse;
    }

    public void setLurkerResponse(UserResponse lurkerResponse) {
        this.lurkerResponse = lurkerResponse;
    }

    private interface Fields {
        String LURKER = "lurker";
    }
}
