/*
 * Models one page of experts, made up of a total count and the ExpertData entries on that page.
 */
package com.valratro.aqa.domain.contracts.helpers.expert;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpertsPage {

    /**
     * Read separately from the list. Nothing here ties it to experts.size().
     */
    @JsonProperty("expertsTotal")
    private int expertsTotal;


    /**
     * Starts as an empty list, so a response without the experts key gives an empty list instead
     * of null.
     */
    @JsonProperty("experts")
    private List<ExpertData> experts = new ArrayList<>();

    public List<ExpertData> getExperts() {
        return experts;
    }

    public void setExperts(List<ExpertData> experts) {
        this.experts = experts;
    }

    public int getExpertsTotal() {
        return expertsTotal;
    }

    public void setExpertsTotal(int expertsTotal) {
        this.expertsTotal = expertsTotal;
    }
}
