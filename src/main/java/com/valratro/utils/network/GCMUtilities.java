package com.valratro.utils.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.valratro.aqa.AppPreferences;
import com.valratro.aqa.MyApplication;
import com.valratro.aqa.services.CommunicationService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import roboguice.RoboGuice;
import roboguice.util.Ln;

/**
 * Keeps the server's push registration in line with the user's push setting.
 */
public class GCMUtilities {

    /**
     * Project number the push service issues registration ids for.
     */
    private static final String SENDER_ID = "000000000000";

    /**
     * Written from the background task as well as read on the caller's thread.
     */
    private final AppPreferences preferences;

    public GCMUtilities(AppPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Push on but not registered on the server: gets a registration id and registers it. Push off
     * but registered: unregisters the stored id. Otherwise nothing. The network work runs in the
     * background; activity may be null.
     */
    public void checkConsistency(Activity activity) {
        Ln.d("checkConsistency(%s) - start", activity);
        boolean pushOn = preferences.isPushNotificationInUse();
        // Equal flags mean the server already matches the setting, so no task is started.
        if (pushOn != preferences.isGcmRegisteredOnServer()) {
            new PushRegistrationTask().execute(pushOn);
        }
        Ln.d("checkConsistency() - stop");
    }

    /**
     * Registers (true) or unregisters (false) this device on the server and stores whether it is
     * registered afterwards.
     */
    private class PushRegistrationTask extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected Void doInBackground(Boolean... params) {
            // The application context, not the activity, which may be null or finished before the
            // task runs.
            Context context = MyApplication.getInstance();
            CommunicationService communicationService = RoboGuice.getInjector(context).getInstance(CommunicationService.class);
            if (params[0]) {
                try {
                    String registrationId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                    // The id is stored before the server call, so it is kept even when registering
                    // on the server fails.
                    preferences.setGcmRegistrationId(registrationId);
                    preferences.setGcmRegisteredOnServer(communicationService.registerOnServer(registrationId));
                } catch (IOException e) {
                    // The registered flag is left as it was, so the next checkConsistency tries
                    // again.
                    Ln.e(e, "Getting a push registration id failed");
                }
            } else {
                // unregisterFromServer answers whether the id is still registered.
                preferences.setGcmRegisteredOnServer(communicationService.unregisterFromServer(preferences.getGcmRegistrationId()));
            }
            return null;
        }
    }
}
