package com.valratro.aqa.domain.contracts.helpers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The application a story was asked from; unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationDetails {

    /**
     * A public field that Jackson reads and writes directly.
     */
    @JsonProperty("systemId")
    public String systemId;
}
