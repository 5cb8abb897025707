/*
 * Maps one expert record from JSON into typed fields and reads its nested statistics object as
 * ExpertStatistics. Keys this class does not declare are skipped, so the read does not fail on
 * them. ExpertsPage holds these records as list items, and question and story responses each hold
 * one as their expert entry.
 */
package com.valratro.aqa.domain.contracts.helpers.expert;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpertData {

    @JsonProperty("expertId")
    private String expertId;

    @JsonProperty("externalExpertId")
    private String externalExpertId;

    @JsonProperty("externalListingNo")
    private String externalListingNo;

    /**
     * Filled from the JSON key statistics and left null when that key is absent. This field and
     * the two below are package-private, but their annotations still bind them.
     */
    @JsonProperty("statistics")
    ExpertStatistics expertStatistics;

    @JsonProperty("externalDescription")
    String externalDescription;

    /**
     * Filled from the JSON key isAvailable, not from a key named after the field. An absent key
     * leaves it false.
     */
    @JsonProperty("isAvailable")
    boolean isOnline;

    public String getExpertId() {
        return expertId;
    }

    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }

    public String getExternalExpertId() {
        return externalExpertId;
    }

    public void setExternalExpertId(String externalExpertId) {
        this.externalExpertId = externalExpertId;
    }

    public String getExternalListingNo() {
        return externalListingNo;
    }

    public void setExternalListingNo(String externalListingNo) {
        this.externalListingNo = externalListingNo;
    }

    public ExpertStatistics getExpertStatistics() {
        return expertStatistics;
    }

    public void setExpertStatistics(ExpertStatistics expertStatistics) {
        this.expertStatistics = expertStatistics;
    }

    public String getExternalDescription() {
        return externalDescription;
    }

    public void setExternalDescription(String externalDescription) {
        this.externalDescription = externalDescription;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }
}
