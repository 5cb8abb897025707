/*
 * Base screen fragment that forwards progress, error, upgrade-message and user-data calls to a
 * BaseView delegate, which onViewCreated takes to be the hosting activity, so that activity must
 * implement BaseView. Subclasses supply a screen name; when trackOnStart returns true, onStart
 * reports that name to the application tracker and logs a Flurry event under it, and onStop ends
 * the timed event with the same name.
 */
package com.valratro.aqa.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valratro.aqa.MyApplication;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.ui.views.BaseView;
import com.flurry.android.FlurryAgent;

import roboguice.fragment.RoboFragment;

public abstract class BaseFragment extends RoboFragment implements BaseView {
    /**
     * Delegate for the BaseView calls. It stays null until onViewCreated or setBaseView runs, and
     * the forwarders that check for null simply drop the call in that case.
     */
    protected BaseView baseView;

    public abstract String getScreenName();

    @Override
    public void showUpgradeMessage() {
        baseView.showUpgradeMessage();
    }

    public void setBaseView(BaseView view) {
        baseView = view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        // Replaces any delegate set earlier through setBaseView. The cast throws
        // ClassCastException if the activity does not implement BaseView.
        baseView = (BaseView) activity;
    }

    @Override
    public void setProgress(boolean show) {
        if (baseView != null) {
            baseView.setProgress(show);
        }
    }

    @Override
    public void showError() {
        if (baseView != null) {
            baseView.showError();
        }
    }

    @Override
    public void showError(String msg) {
        if (baseView != null) {
            baseView.showError(msg);
        }
    }

    @Override
    public void showError(String msg, OnAfterError click) {
        if (baseView != null) {
            baseView.showError(msg, click);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (trackOnStart()) {
            MyApplication.getInstance().trackFragment(getActivity(), getScreenName());
            FlurryAgent.logEvent(getScreenName());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (trackOnStart()) {
            FlurryAgent.endTimedEvent(getScreenName());
        }
    }

    @Override
    public void updateUserData(User user) {
        if(baseView != null) {
            baseView.updateUserData(user);
        }
    }

    /**
     * Overridable switch. The same value gates the start log in onStart and endTimedEvent in
     * onStop, so a subclass turns both on or off together.
     */
    protected boolean trackOnStart() {
        return true;
    }
}
