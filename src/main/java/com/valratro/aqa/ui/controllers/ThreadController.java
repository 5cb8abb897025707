/*
 * Loads a single story's conversation thread and keeps the thread header, scroll position and
 * title in step with it. setStoryId must run before any load, since both the online path
 * (communicationService) and the offline path (dbHelper) look the story up by that id. Each load
 * replaces the shared story field, which updateView, the presence checks and the inner Adapter all
 * read. The Adapter does its view work on every data change.
 */
package com.valratro.aqa.ui.controllers;

import android.os.AsyncTask;
import android.view.LayoutInflater;

import com.valratro.aqa.AppPreferences;
import com.valratro.aqa.R;
import com.valratro.aqa.db.DatabaseHelper;
import com.valratro.aqa.domain.Conversation;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.domain.Story;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.ui.adapters.ConversationAdapter;
import com.valratro.aqa.ui.views.ThreadView;
import com.valratro.utils.image.ImageFetcher;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.util.Ln;

public class ThreadController extends ListController<ThreadView, Conversation> {
    @Inject AppPreferences appPreferences;
    @Inject DatabaseHelper dbHelper;
    @Inject CommunicationService communicationService;

	private Story story;
	private String storyId;

    @Override
    protected void prepareAdapter() {
            adapter = new Adapter(this, fetcher, inflater);    // Create your ListAdapter
    }

    protected UpdatedData loadData(AsyncTask asyncTask, boolean reload){
        Ln.d("loadData() - start");
        final String userId = appPreferences.getAccountId();
        // When the version check fails, story keeps its previous value and its conversations are
        // still shown.
        if(isSupportedVersion()){
            story = communicationService.getStory(userId, storyId, asyncTask);
        }
        // A null story gives an empty list with total 0 rather than an error.
        List<Conversation> conversations = story != null ? story.getConversations() : new ArrayList<Conversation>();
        final UpdatedData result = new UpdatedData(conversations);
        // total is just the number of loaded items, because the whole thread comes in one call.
        result.total = result.list.size();

        Ln.d("loadData() - stop");
        return result;
    }


    @Override
    protected UpdatedData loadOfflineData() {
        if(isSupportedVersion()){
            story = dbHelper.loadStory(storyId);
        }
        // Conversations are read from the database by storyId even when the story itself is not
        // reloaded.
        final UpdatedData result = new UpdatedData(dbHelper.loadConversations(storyId));
        result.total = result.list.size();

        Ln.d("loadData() - stop");
        return result;
    }

    protected void updateView() {
        if (view != null && story != null) {
			view.setThreadDetails(story.getStoryId(), story.getExpert());
        }
    }

    /*
     * Sets the storyId to be open
     */
	public void setStoryId(String storyId) {
		this.storyId = storyId;
	}

	/*
	 * Checks whether a story with an assigned expert is loaded
	 */
	public boolean isExpertPresent() {
		return story != null && story.getExpert() != null;
	}
	
	public boolean isStoryPresent() {
		return story != null;
	}
	

	
 /**
  * Thread rows use their own layout and pass false to ConversationAdapter, where the timeline
  * passes true.
  */
 class Adapter extends ConversationAdapter {
		
		public Adapter(ListController controller, ImageFetcher fetcher,
				LayoutInflater layoutInflater) {
			super(controller, fetcher, layoutInflater, false);
		}
		
		// layout used for the thread rows
		@Override
		protected int getLayout() {
			return R.layout.list_thread;
		}

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if(story != null){
                view.setThreadDetails(story.getStoryId(), story.getExpert());
            }

            if(list != null && !list.isEmpty()){
                // Finds the newest conversation, using the answer date if present and otherwise
                // the creation date; only a strictly later date wins, so ties keep the earlier
                // row. Example: 10:00, 12:00, 11:00 gives index 1, not the last index 2.
                int latestIndex = list.size()-1;
                Conversation latest = list.get(latestIndex);
                Date latestDate = latest.getDateAnswered() != null ? latest.getDateAnswered() : latest.getDateCreated();
                for(int i=0; i < list.size(); i++) {
                    final Conversation conversation = list.get(i);
                    final Date conversationDate = conversation.getDateAnswered() != null ? conversation.getDateAnswered() : conversation.getDateCreated();
                    if(conversationDate.after(latestDate)){
                        latestDate = conversationDate;
                        latestIndex = i;
                    }
                }
                view.scrollListToPosition(latestIndex);

                Expert expert = story != null ? story.getExpert() : null;
                // The title is blank without a story or expert, and it is set only when the list
                // is non-empty.
                view.setTitle(expert != null ? expert.getName() : "");
            }
        }
	}


}
