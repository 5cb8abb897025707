/*
 * Holds the injected services and the current user shared by every screen controller. setView
 * drives the lifecycle: attaching calls init and detaching cancels the one static task slot.
 * Background tasks check whether the version is supported at most once an hour and sync the local
 * user with the server. Both report to the view only if one is still attached. Navigation helpers
 * start activities from the injected context with CLEAR_TOP.
 */
package com.valratro.aqa.ui.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.valratro.aqa.AppPreferences;
import com.valratro.aqa.R;
import com.valratro.aqa.domain.PaymentServiceResult;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.domain.UserRepository;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.ui.views.BaseView;
import com.valratro.utils.network.ParseSdkUtilities;
import com.google.inject.Inject;
import com.parse.ParseUser;

import java.util.Date;

import roboguice.inject.ContextSingleton;
import roboguice.util.Ln;

/**
 * A base controller for all controllers in the application. A controller is specific to a view, e.g.
 * it handles user interactions and state changes of the view.
 * <p/>
 * After the reference to the view has been updated (using setView), the controller is notified by a
 * call to init(). This is a good place to populate views etc.
 */

@ContextSingleton
public class BaseController<T extends BaseView> {

    @Inject
    protected CommunicationService communicationService;

    @Inject
    protected UserRepository userRepository;

    @Inject
    protected Context context;

    @Inject
    protected AppPreferences preferences;

    /**
     * Static, so one slot is shared by every controller instance of every subclass; a detach
     * through setView(null) cancels it if set.
     */
    protected static AsyncTask asyncTask;

    /**
     * Written on the UI thread and from CheckUserTask's background thread, and read when results
     * are delivered.
     */
    protected User user;

    /**
     * Null while no view is attached; async callbacks test it before delivering results.
     */
    protected T view;

    /**
     * Attaching runs the subclass init; detaching cancels the shared task, allowing interruption,
     * and clears it so a later detach skips the cancel.
     */
    public void setView(T view) {
        this.view = view;
        if (view != null) {
            init();
        } else if(asyncTask != null){
            asyncTask.cancel(true);
            asyncTask = null;
        }
    }

    public void checkSupportedVersion() {
        long now = new Date().getTime();
        long lastCheckTime = preferences.getVersionCheckTime();

        // With a stored check time of 1,000,000 ms, a new fetch starts only once now exceeds
        // 4,600,000 ms; before that the stored minimum is compared directly.
        if (now > (lastCheckTime + ( 60 * 60 * 1000))) { // 1 hour in milliseconds
            // The task runs the upgrade check itself when it finishes, so it still runs after a
            // fetch.
            new GetMinSupportedVersionTask().execute();
        } else {
            // Needs an attached view, since view is used here without a null check.
            if (!isSupportedVersion())
                view.showUpgradeMessage();
        }
    }

    /**
     * A stored minimum of 129 or less passes; 130 or more fails.
     */
    public boolean isSupportedVersion() {
        int minSupportedVersion = preferences.getMinSupportedVersion();
        int currentVersion = 129; // version of this build

        return currentVersion >= minSupportedVersion;
    }

    public Context getContext() {
        return context;
    }

    protected void init() {}

    /**
     * @return true if userId exists, and user is valid
     */
    public boolean isRegistered() {
        // No stored account id means not registered, and no network call is made.
        String id = preferences.getAccountId();
        if (id == null) {
            return false;
        }

        user = this.userRepository.load(id);
        // A missing local user is rebuilt from the server before validity is tested, so the result
        // depends on the recreated user.
        if (user == null) {
            recreateUser();
        }

        return user.isValidUser();
    }

    public void showNewWindow (Class<?> newActivity) {
        Intent intent = new Intent(context, newActivity );
        // If the target activity is already in the task, CLEAR_TOP finishes the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    public void showNewWindow (Class<?> newActivity, Bundle initData) {
        Intent intent = new Intent(context, newActivity );
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(initData);

        context.startActivity(intent);
    }

    /**
     * Order: the id is registered as a lurker first, the local copy is deleted, then the server's
     * user is fetched and stored as the new local user. The network calls run on the caller's
     * thread.
     */
    protected void recreateUser() {
        String id = preferences.getAccountId();
        this.communicationService.registerLurker(id);
        this.userRepository.delete();
        user = this.communicationService.getUser(id);
        userRepository.persist(user);
    }

    /************
     * GETTERS ***********************************************************************************
     ************
     */

    public AppPreferences getPreferences() {
        return preferences;
    }

    public CommunicationService getCommunicationService() {
        return communicationService;
    }

    public UserRepository getUserRepository() {
        return userRepository;
    }


    /** ASYNCTASKS ********************************************************************************/

    private class GetMinSupportedVersionTask extends AsyncTask<Void, Void, Void> {

        /**
         * 0 marks a failed fetch, so a server value of 0 is treated the same way.
         */
        int supportedVersion;
        @Override
        protected Void doInBackground(Void... params) {
            try {
                supportedVersion = communicationService.getMinSupportedVersion();
            } catch (Exception e1) {
                Ln.e(e1);
                supportedVersion = 0;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only a successful fetch updates the stored minimum and restarts the one-hour window.
            if (supportedVersion != 0) {
                preferences.setMinSupportedVersion(supportedVersion);
                preferences.setVersionCheckTime(new Date().getTime());
            }
            // After a failed fetch the check time is not advanced, so the stored minimum is
            // checked here rather than fetching again at once; a detached view is left alone.
            if (view != null && !isSupportedVersion())
                view.showUpgradeMessage();
        }
    }

    public class CheckUserTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set on any exception in the background; onPostExecute then shows an error instead of
         * user data.
         */
        Exception error;

        @Override
        protected Void doInBackground(Void... voids) {
            Ln.d("CheckUserTask.doInBackground() - start");
            try {
                String userId = preferences.getAccountId();
                // With no account id nothing is synced, and the view gets the current user field.
                if (userId != null) {
                    user = userRepository.load(userId);
                    User remoteUser = communicationService.getUser(userId);
                    // No server user: the id is registered as a lurker and that result becomes the
                    // stored local user.
                    if (remoteUser == null) {
                        user = communicationService.registerLurker(userId);
                        userRepository.persist(user);
                    } else if (!user.equals(remoteUser)) {
                        Ln.d("User data changed");
                        user = remoteUser;
                        userRepository.persist(user);
                        ParseSdkUtilities.storeUserData(ParseUser.getCurrentUser(), user);
                    }
                }
            } catch (Exception e) {
                error = e;
            }
            Ln.d("CheckUserTask.doInBackground() - stop");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (view != null) {
                if (error != null) {
                    view.showError();
                } else {
                    view.updateUserData(user);
                }
            }
        }
    }

    /**
     * Puts the payment result's message into the localized purchase-error format string.
     */
    protected String getPurchaseError(PaymentServiceResult r) {
        return String.format(context.getString(R.string.activity_home_purchaseSystemError),
                r.getMessage());
    }
}
