// Stand-in for Google Play services' GoogleCloudMessaging (push service client; gives the device's registration id).
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

import roboguice.util.Ln;

/** Push registration of this device: hands out a new registration id per register call. */
public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** Registers the device for the senders and returns its new registration id. */
    public String register(String... senderIds) throws IOException {
        // Never throws here; GCM's register can.
        String registrationId = UUID.randomUUID().toString();
        Ln.d("register() - registration id: %s", registrationId);
        return registrationId;
    }
}
