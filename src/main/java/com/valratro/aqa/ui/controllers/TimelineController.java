/*
 * Shows a paged public stream of conversations with no offline fallback: loadOfflineData returns
 * null and updateView does nothing. Each loadData asks communicationService for up to MAX items
 * from an offset that restarts at 0 on reload and otherwise continues from the current offset.
 */
package com.valratro.aqa.ui.controllers;

import android.os.AsyncTask;

import com.valratro.aqa.R;
import com.valratro.aqa.domain.Conversation;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.ui.adapters.ConversationAdapter;
import com.valratro.aqa.ui.views.HomeView;
import com.google.inject.Inject;

import java.util.ArrayList;

import roboguice.util.Ln;

public class TimelineController extends ListController<HomeView, Conversation> {
	/**
	 * Page size for each public stream request.
	 */
	private static final int MAX = 4;
    @Inject CommunicationService communicationService;

    @Override
    protected void prepareAdapter() {
        // Placeholder avatar shown while images load.
        fetcher.setLoadingImage(R.drawable.avatar_f_offline);
        adapter = new ConversationAdapter<>(this, fetcher, inflater, true);    // Create your ListAdapter
    }

    protected UpdatedData loadData(AsyncTask asyncTask, boolean reload){
        Ln.d("loadData() - start");

        final UpdatedData result = new UpdatedData(new ArrayList<Conversation>());
        final int offset = reload ? 0 : getOffset();

        if(isSupportedVersion()){
            // The service fills result.list and returns the total; if the version check fails the
            // list stays empty.
            result.total = communicationService.getPublicStream(result.list, MAX, offset, asyncTask);
        }

        Ln.d("loadData() - stop: total %d, offset %d ", result.total, getOffset() + result.list.size());
        return result;
    }

    @Override
    protected UpdatedData loadOfflineData() {
        return null;
    }

    @Override
    protected void updateView() {
    }
}
