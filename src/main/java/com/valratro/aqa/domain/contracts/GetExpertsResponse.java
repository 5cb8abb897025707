/*
 * Jackson response that maps the "expertsPaging" key to an ExpertsPage, skipping unknown keys.
 * Fields is declared before the accessors, but this ordering has no effect on mapping.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.expert.ExpertsPage;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetExpertsResponse {

    @JsonProperty(Fields.EXPERT_PAGING)
    private ExpertsPage expertPage;

    public GetExpertsResponse() {
    }

    private interface Fields {
        String EXPERT_PAGING = "expertsPaging";
    }

    public ExpertsPage getExpertPage() {
        return expertPage;
    }

    public void setExpertPage(ExpertsPage expertPage) {
        this.expertPage = expertPage;
    }
}
