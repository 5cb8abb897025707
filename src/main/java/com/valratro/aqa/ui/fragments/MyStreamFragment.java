/*
 * List of the user's own stories, loaded through the injected MyStreamController. Tapping an item
 * passes its story id to controller.showThread. A static field holds this instance between
 * onResume and onPause, so other code can reach the visible fragment through getInstanceIfActive.
 * That code can then call refreshMyStream, which posts a reload onto the UI thread.
 */
package com.valratro.aqa.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import com.valratro.aqa.R;
import com.valratro.aqa.domain.Story;
import com.valratro.aqa.ui.controllers.ListController;
import com.valratro.aqa.ui.controllers.MyStreamController;
import com.valratro.aqa.ui.views.MyStreamView;
import com.google.inject.Inject;

import roboguice.util.Ln;

public class MyStreamFragment extends BaseListFragment implements MyStreamView,
        AdapterView.OnItemClickListener {

    /**
     * Shared across all instances. Only the most recently resumed, not yet paused fragment is
     * held.
     */
    private static MyStreamFragment activeInstance;
    @Inject
    MyStreamController controller;

    @Override
    public String getScreenName() {
        return "My questions";
    }

    @Override
    public void showNewWindow(Class<?> newActivity) {
        baseView.showNewWindow(newActivity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Ln.d("onViewCreated() - start");
        super.onViewCreated(view, savedInstanceState);

        controller.setView(this);
        // The empty-list text is HTML from resources and is rendered with Html.fromHtml, so its
        // markup shows as formatting.
        empty.setText(Html.fromHtml(getResources().getString(R.string.my_stream_empty_string)));
        Ln.d("onViewCreated() - stop");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume, which has already registered this view with the controller and
        // started loading.
        activeInstance = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared after the controller is detached, so getInstanceIfActive returns null while
        // paused and before the first resume. Callers must check for null.
        activeInstance = null;
    }

    public static MyStreamFragment getInstanceIfActive() {
        return activeInstance;
    }

    public void refreshMyStream() {
        Ln.d("refreshMyStream() - start");
        // The reload is posted to the UI thread, so refreshMyStream can be called from any thread.
        // getActivity() must be non-null at the moment of the call.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (controller != null) {
                    controller.reload();
                }
            }
        });
        Ln.d("refreshMyStream() - stop");
    }

    @Override
    protected ListController getController() {
        return controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through the parent's adapter, and each item must be a Story.
        String storyId = ((Story) parent.getAdapter().getItem(position)).getStoryId();
        controller.showThread(storyId);
    }

    @Override
    public void finish() {
        // no-op
    }

    @Override
    public String getListTag() {
        return "myStreamList";
    }
}
