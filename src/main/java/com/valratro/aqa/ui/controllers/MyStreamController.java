/*
 * Controller for the user's own stream: a paged list of stories, each row showing the latest
 * active conversation with its expert and either the pending question or the answer. Pages of ten
 * come from the communication service, or from the local database when the online load throws, and
 * both loaders use the offset chosen for the current load. Rows are built by a view-holder adapter
 * that loads expert avatars through the image fetcher and opens the expert profile on an avatar
 * tap. showThread opens a thread screen after cancelling any running load.
 */
package com.valratro.aqa.ui.controllers;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valratro.aqa.MyApplication;
import com.valratro.aqa.R;
import com.valratro.aqa.db.DatabaseHelper;
import com.valratro.aqa.domain.Conversation;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.domain.Story;
import com.valratro.aqa.services.UserNotFoundException;
import com.valratro.aqa.ui.activities.ExpertActivity;
import com.valratro.aqa.ui.activities.ThreadActivity;
import com.valratro.aqa.ui.views.MyStreamView;
import com.valratro.utils.network.HttpHelper;
import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import roboguice.util.Ln;

public class MyStreamController extends ListController<MyStreamView, Story> {

    /**
     * Page size for both the online and the offline load.
     */
    private static final int MAX = 10;
    String youString;
    /**
     * Start row of the load in progress, set by loadData and reused by loadOfflineData.
     */
    private int offset;

    @Inject
    DatabaseHelper dbHelper;

    @Override
    protected void prepareAdapter() {
        youString = MyApplication.getInstance().getResources().getString(R.string.you);
        // The fetcher's loading image and the placeholder for rows without an expert use the same
        // offline avatar.
        fetcher.setLoadingImage(R.drawable.avatar_f_offline);
        Drawable anonymousExpertDrawable = view.getActivity().getResources().getDrawable(R.drawable.avatar_f_offline);
        adapter = new MyStreamController.Adapter(this, youString, anonymousExpertDrawable);
    }

    @Override
    protected UpdatedData loadData(AsyncTask task, boolean isReload) {
        Ln.d("loadData() - start");
        UpdatedData data = new UpdatedData(new ArrayList<Story>());
        try {
            // Example: a reload starts at row 0; with 20 stories already listed, a next-page load
            // requests rows 20 to 29.
            offset = isReload? 0 : getOffset();
            // On an unsupported version the page stays empty with total 0.
            if(isSupportedVersion()) {
                data.total = communicationService.getStories(data.list, preferences.getAccountId(), MAX, offset, task);
            }
        } catch(UserNotFoundException e) {
            Ln.i("User not found: " + user);
            recreateUser();
            view.finish();
            data = null;
            Ln.d("loadData() - stop");
            return data;
        }
        Ln.d("loadData() - stop");
        return data;
    }

    @Override
    protected UpdatedData loadOfflineData() {
        UpdatedData data = new UpdatedData(new ArrayList<Story>());
        if(isSupportedVersion()) {
            // The offline page uses the same size and offset as online, so a fallback reload also
            // starts at row 0.
            data.total = dbHelper.load(data.list, MAX, offset);
        }
        return data;
    }


    @Override
    protected void updateView() {
    }

    public void showThread(String id) {
        // Stops a running page load before leaving for the thread screen.
        if(asyncTask != null) {
            asyncTask.cancel(true);
        }
        Bundle bundle = new Bundle();
        bundle.putString("threadId", id);
        showNewWindow(ThreadActivity.class, bundle);
    }

    private static class Adapter extends ListController.Adapter<MyStreamView, Story> {

        /**
         * Times render as hour:minute then day-month, for example 14:05 03-11.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd-MM");
        private String youString;
        private Drawable anonymousExpertDrawable;

        protected Adapter(ListController<MyStreamView, Story> controller, String youString,
                          Drawable anonymousExpertDrawable) {
            super(controller);
            this.youString = youString;
            this.anonymousExpertDrawable = anonymousExpertDrawable;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled; the holder stored in the tag avoids
            // repeating the child view lookups.
            if (convertView == null) {
                convertView = controller.getInflater().inflate(R.layout.list_mystream, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // getItem may also start loading the next page when this is the last loaded row.
            bindView(holder, (Story)getItem(position));
            return convertView;
        }

        protected String formatDate(Date date) {
            return date == null? "" : dateFormat.format(date);
        }

        /**
         * Every branch sets text, visibility and listener, because a recycled row still carries
         * the previous story's values.
         */
        protected void bindView(ViewHolder holder, Story data) {
            Conversation conversation = data.getLastActiveConversation();
            Expert expert = conversation.getExpert();
            ImageView image = holder.image;
            if(expert != null) {
                holder.author.setText(expert.getName());
                image.setVisibility(View.VISIBLE);
                image.setOnClickListener(new ShowProfileListener(controller, expert));
                controller.getFetcher().loadImage(expert.getAvatarUrl("medium"), image);
            } else {
                // With no expert the row is labelled with the "you" string, and the listener is
                // removed so a recycled avatar does not open an old profile.
                holder.author.setText(youString);
                image.setVisibility(View.VISIBLE);
                image.setOnClickListener(null);
                image.setImageDrawable(anonymousExpertDrawable);
            }

            String answer = conversation.getAnswer();
            // With no answer yet, the question and its creation date are shown with the ask icon;
            // otherwise the answer, its answer date and the reply icon are shown.
            if(answer == null) {
                holder.content.setText(conversation.getQuestion());
                holder.date.setText(formatDate(conversation.getDateCreated()));
                showQuestion(holder, true);
            } else {
                holder.content.setText(answer);
                holder.date.setText(formatDate(conversation.getDateAnswered()));
                showQuestion(holder, false);
            }
        }

        private void showQuestion(ViewHolder holder, boolean isAsked) {
            if(isAsked) {
                holder.ask.setVisibility(View.VISIBLE);
                holder.reply.setVisibility(View.GONE);
            } else {
                holder.ask.setVisibility(View.GONE);
                holder.reply.setVisibility(View.VISIBLE);
            }
        }
    }

    static class ShowProfileListener implements View.OnClickListener {
        ListController<MyStreamView, Story> controller;
        private final Expert data;

        public ShowProfileListener(ListController<MyStreamView, Story> controller, Expert data) {
            this.controller = controller;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // Without a network connection the tap does nothing.
            if(HttpHelper.isNetworkAvailable()) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("expert", data);
                controller.showNewWindow(ExpertActivity.class, bundle);
            }
        }
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    private static class ViewHolder {
        ImageView image;
        ImageView reply;
        ImageView ask;
        TextView author;
        TextView date;
        TextView content;

        ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            reply = (ImageView) view.findViewById(R.id.reply);
            ask = (ImageView) view.findViewById(R.id.ask);
            author = (TextView) view.findViewById(R.id.author);
            date = (TextView) view.findViewById(R.id.date);
            content = (TextView) view.findViewById(R.id.content);
        }
    }
}
