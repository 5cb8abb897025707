package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.user.UserResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer to the create and update user requests; unknown keys are ignored and the user data is
 * read from "user".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateUserResponse {

    /**
     * No setter, so Jackson fills the private field through the annotation; null if the answer has
     * no "user".
     */
    @JsonProperty(Fields.USER)
    private UserResponse userResponse;

    public UserResponse getUserResponse() {
        return userResponse;
    }

    private interface Fields {
        String USER = "user";
    }
}
