/*
 * Binds a platform's system id and its minimum supported version from JSON, and skips any keys the
 * class does not declare.
 */
package com.valratro.aqa.domain.contracts.helpers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MobilePlatform {

    @JsonProperty
    public String systemId;

    @JsonProperty
    public int minSupportedVersion;
}
