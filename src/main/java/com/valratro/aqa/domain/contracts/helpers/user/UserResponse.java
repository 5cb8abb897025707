/*
 * Jackson fills the annotated private fields from the server's answer. The class has only getters
 * and no constructor taking values, so the app reads these values but never sets them.
 */
package com.valratro.aqa.domain.contracts.helpers.user;

import com.valratro.aqa.domain.Gender;
import com.valratro.aqa.domain.UserType;
import com.valratro.aqa.domain.contracts.helpers.UserID;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * A user as the server returns it; unknown keys are ignored and the birth date is read from epoch
 * milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserResponse {

    /**
     * A nested object read through UserID, so the id itself sits one level down, e.g. {"userId":
     * {"userName": "abc"}}.
     */
    @JsonProperty("userId")
    private UserID userId;

    @JsonProperty("firstName")
    private String firstName;

    @JsonProperty("lastName")
    private String lastName;

    @JsonProperty("gender")
    private Gender gender;

    @JsonProperty("birthDate")
    private Date birthDate;

    @JsonProperty("userType")
    private UserType userType;

    /**
     * A primitive int, so a missing or null key leaves 0 here rather than null, and the account
     * screen then shows zero free questions.
     */
    @JsonProperty("freeQuestionsLeft")
    private int freeQuestionsLeft;

    @JsonProperty("userKey")
    private String userKey;

    public UserID getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Gender getGender() {
        return gender;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public UserType getUserType() {
        return userType;
    }

    public int getFreeQuestionsLeft() {
        return freeQuestionsLeft;
    }

    public String getUserKey() {
        return userKey;
    }
}
