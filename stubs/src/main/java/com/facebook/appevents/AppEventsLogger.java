// Stand-in for the Facebook SDK's AppEventsLogger (ad/analytics service; only logs).
package com.facebook.appevents;

import android.content.Context;

import roboguice.util.Ln;

/** App activation and events, logged only. */
public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        Ln.d("AppEventsLogger.activateApp(%s)", applicationId);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Ln.d("AppEventsLogger.logEvent(%s)", eventName);
    }
}
