/*
 * Jackson request body that carries LurkerData under the JSON key "lurker", ignoring any unknown
 * keys when read. The no-argument constructor and setter let Jackson build it from JSON.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.user.LurkerData;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateLurkerRequest {

    @JsonProperty(Fields.LURKER)
    private LurkerData lurkerData;

    public CreateLurkerRequest() {

    }

    public LurkerData getLurkerData() {
        return lurkerData;
    }

    public void setLurkerData(LurkerData lurkerData) {
        this.lurkerData = lurkerData;
    }

    private interface Fields {
        String LURKER = "lurker";
    }
}
