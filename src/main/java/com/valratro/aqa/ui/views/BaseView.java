package com.valratro.aqa.ui.views;

import com.valratro.aqa.domain.User;

/**
 * What every screen offers its controller: progress, errors, the upgrade message, user data and
 * opening another screen.
 */
public interface BaseView {

    /**
     * Called once the user has dismissed an error.
     */
    interface OnAfterError {
        void afterError();
    }

    void showUpgradeMessage();

    /**
     * true shows the progress indicator and false hides it.
     */
    void setProgress(boolean show);

    void showError();

    void showError(String message);

    /**
     * listener runs after the user has dismissed the error.
     */
    void showError(String message, OnAfterError listener);

    void updateUserData(User user);

    void showNewWindow(Class<?> newActivity);
}
