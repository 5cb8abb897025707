/*
 * Reads the JSON key "expertDetails" into ExpertData. The field is package-private, and without
 * ignoreUnknown an extra key fails under Jackson's default settings.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.expert.ExpertData;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GetExpertResponse {

    @JsonProperty(Fields.EXPERT_DETAILS)
    ExpertData expertData;

    public GetExpertResponse() {
    }

    public ExpertData getExpertData() {
        return expertData;
    }

    public void setExpertData(ExpertData expertData) {
        this.expertData = expertData;
    }

    private interface Fields {
        String EXPERT_DETAILS = "expertDetails";
    }
}
