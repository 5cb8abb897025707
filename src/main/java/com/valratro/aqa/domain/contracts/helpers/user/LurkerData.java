/*
 * Jackson-mapped payload holding a user ID and a country code. Unknown JSON properties are ignored
 * when reading. The constructor wraps the raw ID in a UserID. When the JVM default locale's
 * language is English, it replaces the "GB" default with that locale's country.
 */
package com.valratro.aqa.domain.contracts.helpers.user;

import com.valratro.aqa.domain.contracts.helpers.UserID;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LurkerData {
    @JsonProperty("countryCode")
    private String countryCode = "GB";
    @JsonProperty("userId")
    private UserID userId;

    public LurkerData(String userId) {
        this.userId = new UserID(userId);
        Locale defaultLocale = Locale.getDefault();
        if (defaultLocale.getLanguage().equalsIgnoreCase("en")) {
            // For an en_US default locale the code becomes "US", while any non-English language
            // keeps "GB".
            this.countryCode = defaultLocale.getCountry();
        }
    }

    public UserID getUserId() {
        return userId;
    }

    public void setUserId(UserID userId) {
        this.userId = userId;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
