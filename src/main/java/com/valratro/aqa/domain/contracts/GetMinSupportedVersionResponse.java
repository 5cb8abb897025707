/*
 * Jackson response where the unnamed @JsonProperty binds the key "mobilePlatform", the field's own
 * name; unknown keys are ignored.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.MobilePlatform;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMinSupportedVersionResponse {

    @JsonProperty
    public MobilePlatform mobilePlatform;
}
