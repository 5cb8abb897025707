/*
 * Keeps the account screen in step with the stored user and the push-notification setting.
 * Attaching a view reloads the local user and starts the base CheckUserTask to sync with the
 * server. getUserData refreshes the view from storage.
 */
package com.valratro.aqa.ui.controllers;

import android.app.Activity;

import com.valratro.aqa.ui.views.AccountInfoView;
import com.valratro.utils.network.GCMUtilities;

public class AccountInfoController extends  BaseController<AccountInfoView>{

    @Override
    protected void init() {
        user = userRepository.load(preferences.getAccountId());
        new CheckUserTask().execute();
    }

    public void getUserData() {
        if (view != null) {
            // Reads storage again rather than using the field, so changes saved by CheckUserTask
            // are shown.
            user = userRepository.load(preferences.getAccountId());
            view.updateUserData(user);
            view.setPushNotificationsStatus(preferences.isPushNotificationInUse());
        }
    }

    public void setPushNotifications(boolean isPushOn, Activity activity) {
        boolean currentStatus = preferences.isPushNotificationInUse();
        // Only a real change is saved and rechecked with GCMUtilities; repeating the current value
        // does nothing.
        if (currentStatus != isPushOn) {
            preferences.setPushNotificationsInUse(isPushOn);
            new GCMUtilities(preferences).checkConsistency(activity);
        }
    }
}
