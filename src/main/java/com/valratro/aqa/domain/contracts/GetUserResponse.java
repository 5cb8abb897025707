/*
 * Jackson response that reads the "user" key into a UserResponse and ignores other keys. The
 * explicit no-argument constructor and setter let Jackson create and fill it.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.user.UserResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserResponse {

    @JsonProperty(Fields.USER)
    private UserResponse userResponse;

    public GetUserResponse() {

    }

    public UserResponse getUserResponse() {
        return userResponse;
    }

    public void setUserResponse(UserResponse userResponse) {
        this.userResponse = userResponse;
    }

    private interface Fields {
        String USER = "user";
    }
}
