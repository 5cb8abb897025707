package com.valratro.aqa;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * The app's settings and small bits of state, kept in the default SharedPreferences.
 */
@Singleton
public class AppPreferences {

    /**
     * Names saved on the device; renaming one loses the value already stored under the old name.
     */
    private interface Keys {
        String ACCOUNT_ID = "accountId";
        String VERSION_CHECK_TIME = "versionCheckTime";
        String MIN_SUPPORTED_VERSION = "minSupportedVersion";
        String INTRO_SHOWN = "introShown";
        String PUSH_NOTIFICATIONS_IN_USE = "pushNotificationsInUse";
        String GCM_REGISTERED_ON_SERVER = "gcmRegisteredOnServer";
        String GCM_REGISTRATION_ID = "gcmRegistrationId";
    }

    private final SharedPreferences preferences;

    @Inject
    public AppPreferences(Application application) {
        // The app's default preferences file, so anything reading the default preferences sees
        // these values.
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * Hash of the device account the stored user belongs to; null until the first successful check.
     */
    public String getAccountId() {
        return preferences.getString(Keys.ACCOUNT_ID, null);
    }

    public void setAccountId(String accountId) {
        // apply() writes to disk in the background, but a read in this process sees the new value
        // at once.
        preferences.edit().putString(Keys.ACCOUNT_ID, accountId).apply();
    }

    /**
     * Epoch milliseconds of the last minimum-version fetch; 0 if never fetched.
     */
    public long getVersionCheckTime() {
        return preferences.getLong(Keys.VERSION_CHECK_TIME, 0);
    }

    public void setVersionCheckTime(long time) {
        preferences.edit().putLong(Keys.VERSION_CHECK_TIME, time).apply();
    }

    /**
     * Lowest build the server accepts, as last fetched; 0 (any build) if never fetched.
     */
    public int getMinSupportedVersion() {
        return preferences.getInt(Keys.MIN_SUPPORTED_VERSION, 0);
    }

    public void setMinSupportedVersion(int version) {
        preferences.edit().putInt(Keys.MIN_SUPPORTED_VERSION, version).apply();
    }

    /**
     * False until set.
     */
    public boolean isIntroShown() {
        return preferences.getBoolean(Keys.INTRO_SHOWN, false);
    }

    public void setIntroShown(boolean shown) {
        preferences.edit().putBoolean(Keys.INTRO_SHOWN, shown).apply();
    }

    /**
     * The user's push setting; on until the user turns it off.
     */
    public boolean isPushNotificationInUse() {
        // Defaults to true, so a user who never touched the switch counts as opted in.
        return preferences.getBoolean(Keys.PUSH_NOTIFICATIONS_IN_USE, true);
    }

    public void setPushNotificationsInUse(boolean inUse) {
        preferences.edit().putBoolean(Keys.PUSH_NOTIFICATIONS_IN_USE, inUse).apply();
    }

    /**
     * Whether the server holds this device's push registration id.
     */
    public boolean isGcmRegisteredOnServer() {
        // False until set, so a fresh install counts as not registered.
        return preferences.getBoolean(Keys.GCM_REGISTERED_ON_SERVER, false);
    }

    public void setGcmRegisteredOnServer(boolean registered) {
        preferences.edit().putBoolean(Keys.GCM_REGISTERED_ON_SERVER, registered).apply();
    }

    /**
     * Push registration id last sent to the server, kept so it can be unregistered; null if none.
     */
    public String getGcmRegistrationId() {
        // Passing null to the setter stores null, which reads back the same as never set.
        return preferences.getString(Keys.GCM_REGISTRATION_ID, null);
    }

    public void setGcmRegistrationId(String registrationId) {
        preferences.edit().putString(Keys.GCM_REGISTRATION_ID, registrationId).apply();
    }
}
