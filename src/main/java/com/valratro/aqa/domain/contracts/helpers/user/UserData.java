package com.valratro.aqa.domain.contracts.helpers.user;

import com.valratro.aqa.domain.Gender;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.domain.contracts.helpers.UserID;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * A user's profile as sent to create or update the user; the birth date is written as epoch
 * milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserData {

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

    /**
     * The user's id becomes the user name, name and surname the first and last name.
     */
    public UserData(User user) {
        // The id is nested as {"userName": id} to match the server's user shape.
        this.userId = new UserID(user.getId());
        this.firstName = user.getName();
        this.lastName = user.getSurname();
        this.gender = user.getGender();
        // No NON_NULL rule here, so a missing birth date or gender is written as null.
        this.birthDate = user.getBirthDate();
    }
}
