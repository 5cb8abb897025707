// Stand-in for the Adjust SDK's AdjustEvent (ad/analytics service; only logs).
package com.adjust.sdk;

/** An event to track: its token and an optional revenue. */
public class AdjustEvent {
    final String eventToken;
    Double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
