// Stand-in for the Adjust SDK's Adjust (ad/analytics service; only logs).
package com.adjust.sdk;

import roboguice.util.Ln;

/** Event tracking, logged only. */
public class Adjust {
    public static void trackEvent(AdjustEvent event) {
        Ln.d("Adjust.trackEvent(token: %s, revenue: %s %s)", event.eventToken, event.revenue, event.currency);
    }
}
