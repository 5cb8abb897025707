package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.user.UserData;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the create and update user requests; the user data is written under the "user" key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateUserRequest {

    /**
     * Private with no getter; the annotation alone makes Jackson write it under "user".
     */
    @JsonProperty(Fields.USER)
    private UserData userData;

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    private interface Fields {
        String USER = "user";
    }
}
