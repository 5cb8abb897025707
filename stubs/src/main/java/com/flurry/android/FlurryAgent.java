// Stand-in for the Flurry analytics SDK's FlurryAgent (ad/analytics service; only logs).
package com.flurry.android;

import roboguice.util.Ln;

/** Analytics events, logged only. */
public class FlurryAgent {
    public static void logEvent(String eventId) {
        Ln.d("FlurryAgent.logEvent(%s)", eventId);
    }

    public static void endTimedEvent(String eventId) {
        Ln.d("FlurryAgent.endTimedEvent(%s)", eventId);
    }
}
