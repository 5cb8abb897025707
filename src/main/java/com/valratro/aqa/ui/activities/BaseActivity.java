package com.valratro.aqa.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.valratro.aqa.MyApplication;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.ui.dialogs.ErrorDialog;
import com.valratro.aqa.ui.views.BaseView;

import roboguice.activity.RoboActionBarActivity;

/**
 * Base of all activities: RoboGuice injection, the version check on resume, screen tracking, and
 * the BaseView calls (progress in the title bar, errors in an ErrorDialog, opening screens).
 */
public abstract class BaseActivity extends RoboActionBarActivity implements BaseView {
    /**
     * Set by subclasses in onCreate; onStart passes it to trackFragment, so it must be set by
     * then.
     */
    protected String screenName;

    /**
     * Listener of the last error shown; ErrorDialog fetches it again after a recreation.
     */
    private OnAfterError onAfterErrorListener;

    /**
     * Runs on every resume; screens that need no check leave it empty.
     */
    protected abstract void checkSupportedVersion();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before RoboGuice sets the content view in super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so each return to the screen is tracked again.
        MyApplication.getInstance().trackFragment(this, screenName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, including a return from another screen.
        checkSupportedVersion();
    }

    /**
     * The server no longer supports this build: the new-app screen is opened.
     */
    @Override
    public void showUpgradeMessage() {
        showNewWindow(NewAppInfoActivity.class);
    }

    @Override
    public void setProgress(boolean show) {
        // Has no visible effect unless the feature requested in onCreate was granted.
        setProgressBarIndeterminateVisibility(show);
    }

    @Override
    public void showError() {
        showError(null, null);
    }

    @Override
    public void showError(String message) {
        showError(message, null);
    }

    /**
     * A null message shows the generic error text; the listener runs after OK.
     */
    @Override
    public void showError(String message, OnAfterError listener) {
        // Replaces any earlier listener; only the listener of the last error shown is kept.
        onAfterErrorListener = listener;
        // Once onSaveInstanceState has run, the fragment commit made by show() throws.
        ErrorDialog.getInstance(message, listener).show(getSupportFragmentManager(), "error");
    }

    public OnAfterError getOnAfterErrorListener() {
        return onAfterErrorListener;
    }

    @Override
    public void showNewWindow(Class<?> newActivity) {
        showNewWindow(newActivity, new Bundle());
    }

    /**
     * Opens the screen with the given extras; CLEAR_TOP returns to an instance already in the
     * task instead of stacking a copy.
     */
    public void showNewWindow(Class<?> newActivity, Bundle initData) {
        Intent intent = new Intent(this, newActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The one-argument overload passes an empty Bundle, which adds no extras.
        intent.putExtras(initData);
        startActivity(intent);
    }

    public void showMessage(int messageId, int duration) {
        Toast.makeText(this, messageId, duration).show();
    }

    public Context getContext() {
        return this;
    }

    public FragmentActivity getActivity() {
        return this;
    }

    /**
     * Does nothing here; screens that show user data override it.
     */
    @Override
    public void updateUserData(User user) {
    }
}
