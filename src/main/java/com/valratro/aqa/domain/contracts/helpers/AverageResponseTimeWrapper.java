/*
 * Holds one average response time that is read from or written to JSON under the key avgRespTime.
 */
package com.valratro.aqa.domain.contracts.helpers;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AverageResponseTimeWrapper {

    /**
     * This is a primitive, so a missing key reads as 0, the same as a real zero.
     */
    @JsonProperty("avgRespTime")
    private int averageResponseTime;

    public int getAverageResponseTime() {
        return averageResponseTime;
    }
    public void setAverageResponseTime(int averageResponseTime) {
        this.averageResponseTime = averageResponseTime;
    }
}
