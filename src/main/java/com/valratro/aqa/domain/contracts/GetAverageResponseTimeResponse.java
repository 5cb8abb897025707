/*
 * Jackson response that maps the JSON key "avgRespTimeResponse" to an AverageResponseTimeWrapper.
 * It does not declare ignoreUnknown, so with Jackson's default settings an unexpected top-level
 * key makes deserialization fail instead of being skipped.
 */
package com.valratro.aqa.domain.contracts;

import com.valratro.aqa.domain.contracts.helpers.AverageResponseTimeWrapper;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GetAverageResponseTimeResponse {

    @JsonProperty(Fields.AVERAGE_RESPONSE_TIME_WRAPPER)
    private AverageResponseTimeWrapper averageResponseTimeWrapper;

    public GetAverageResponseTimeResponse() {
    }

    public AverageResponseTimeWrapper getAverageResponseTimeWrapper() {
        return averageResponseTimeWrapper;
    }

    public void setAverageResponseTimeWrapper(AverageResponseTimeWrapper averageResponseTimeWrapper) {
        this.averageResponseTimeWrapper = averageResponseTimeWrapper;
    }

    private interface Fields {
        String AVERAGE_RESPONSE_TIME_WRAPPER = "avgRespTimeResponse";
    }
}
