/*
 * Jackson reads and writes the one field; the one-argument constructor builds ids to send, and
 * reading uses the empty constructor.
 */
package com.valratro.aqa.domain.contracts.helpers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A user's id as the server nests it: {"userName": id}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserID {

    @JsonProperty("userName")
    private String userName;

    public UserID() {
    }

    /**
     * UserData passes the local user's id here, so it travels as the user name.
     */
    public UserID(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
