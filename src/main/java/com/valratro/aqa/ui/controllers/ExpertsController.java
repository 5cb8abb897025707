/*
 * Loads the expert list in pages, either all experts or only online ones, for ListController.
 * prepareAdapter picks the adapter, placeholder avatar and question prices from the store
 * inventory. loadData fetches a page from an offset and drops experts already seen. It also
 * corrects the total when the server runs out of items and retries a missing random price. Asking
 * a question opens the question screen only on a supported build. Small tasks fill in the average
 * response time and the user data.
 */
package com.valratro.aqa.ui.controllers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valratro.aqa.MyApplication;
import com.valratro.aqa.R;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.domain.Inventory;
import com.valratro.aqa.domain.SkuDetails;
import com.valratro.aqa.domain.User;
import com.valratro.aqa.ui.activities.NewAppInfoActivity;
import com.valratro.aqa.ui.activities.QuestionActivity;
import com.valratro.aqa.ui.adapters.ExpertsAdapter;
import com.valratro.aqa.ui.adapters.OnlineExpertsAdapter;
import com.valratro.aqa.ui.utils.TimeFormatter;
import com.valratro.aqa.ui.views.ExpertsView;
import com.valratro.aqa.widgets.AskButton;

import java.util.ArrayList;
import java.util.HashMap;

import roboguice.util.Ln;

public class ExpertsController extends ListController<ExpertsView, Expert> {

    /**
     * Page size for the full list; online mode asks for up to 150 at once.
     */
    private static final int MAX = 40;

    private static final int ONLINE_MAX = 150;

    private String randomQuestionPrice;

    /**
     * Five spaces stand in for a price while store details are missing; loadData compares against
     * it to retry.
     */
    public static final String EMPTY_PRICE = "     ";

    /**
     * Takes effect on the next prepareAdapter or loadData call, which both read the flag.
     */
    public void showOnlyOnline(boolean showOnlyOnline) {
        this.onlyOnline = showOnlyOnline;
    }

    private boolean onlyOnline = false;

    /**
     * Ids seen since the last load from the beginning; each value is 1 and only the keys matter.
     */
    private HashMap<String, Integer> experts = new HashMap<>();


    @Override
    protected void prepareAdapter() {
        Inventory inventory = MyApplication.getInventory();
        String priceText;
        SkuDetails privateQuestion = inventory.getSkuDetails("question_selected");

        if (privateQuestion != null) {
            priceText = privateQuestion.getPrice();
        } else {
            priceText = EMPTY_PRICE;
        }
        // Each mode has its own adapter, and the placeholder avatar below matches the mode.
        adapter = onlyOnline ? new OnlineExpertsAdapter(this, priceText) : new ExpertsAdapter(this, priceText);

        SkuDetails randomQuestion = inventory.getSkuDetails("question_random");
        randomQuestionPrice = (randomQuestion != null) ? randomQuestion.getPrice() : EMPTY_PRICE;

        int defaultImage = onlyOnline ? R.drawable.avatar_f_online : R.drawable.avatar_f_offline;
        fetcher.setLoadingImage(defaultImage);
    }

    public String getRandomQuestionPrice() {
        return randomQuestionPrice;
    }

    @Override
    protected UpdatedData loadData(AsyncTask asyncTask, boolean loadFromBeginning) {
        Ln.d("loadData([asyncTask, loadFromBeginning: %b]) - start", loadFromBeginning);

        UpdatedData data = new UpdatedData(new ArrayList<Expert>());
        int currentOffset;
        if (loadFromBeginning) {
            currentOffset = 0;
        } else {
            currentOffset = getOffset();
        }
        int max = onlyOnline ? ONLINE_MAX : MAX;
        // An unsupported build fetches nothing, so the page is empty and the total becomes the
        // offset by the rule below.
        if (isSupportedVersion()) {
            data.total = communicationService.getExperts(data.list, max, currentOffset, onlyOnline, asyncTask);
        }
        // Counted before filtering, so a full page that loses duplicates still counts as full and
        // more pages are requested.
        int received = data.list.size();
        // Clearing before filtering lets a reload from the start show experts seen in earlier
        // pages.
        if (loadFromBeginning)
            experts.clear();
        filterExperts(data);

        // A short page from the server means the end was reached, so the total becomes the items
        // actually held, e.g. offset 40 plus 12 gives 52.
        if (data.list.isEmpty() || received < max) {
            // A page emptied by filtering counts too: offset 40 with all 40 items already seen
            // gives total 40.
            data.total = data.list.size() + currentOffset;
            Ln.i("total from server is invalid - fixed to %d", data.total);
        }

        // Retries the random price in case inventory details were not ready when the adapter was
        // prepared.
        if (randomQuestionPrice.equals(EMPTY_PRICE)) {
            Inventory inventory = MyApplication.getInventory();
            SkuDetails randomQuestion = inventory.getSkuDetails("question_random");
            randomQuestionPrice = (randomQuestion != null) ? randomQuestion.getPrice() : EMPTY_PRICE;
        }

        Ln.d("loadData() - stop: %s", data);
        return data;
    }

    /**
     * Keeps the first expert for each id, both within a page and across pages, and keeps the
     * server's order.
     */
    private void filterExperts(UpdatedData data) {
        Ln.d("filterExperts() - start");
        ArrayList<Expert> filteredList = new ArrayList<Expert>(data.list.size());
        for (Expert expert : data.list) {
            String id = expert.getId();
            if (!experts.containsKey(id)) {
                experts.put(id, 1);
                filteredList.add(expert);
            }
        }
        data.list = filteredList;
        Ln.d("filterExperts() - stop: list size " + filteredList.size());
    }


    /**
     * No offline copy is kept for this list.
     */
    @Override
    protected UpdatedData loadOfflineData() {
        return null;
    }

    @Override
    protected void updateView() {
        //Nothing to do
    }


    public void setRandomResponseTime(TextView view) {
        new GetResponseTime(view).execute();
    }

    /**
     * Unsupported builds go to NewAppInfoActivity instead of the question screen, and
     * onQuestionAsked is not called.
     */
    public void askQuestion(Expert expert) {
        Bundle initData = new Bundle();
        initData.putParcelable("expert", expert);
        if (isSupportedVersion()) {
            showNewWindow(QuestionActivity.class, initData);
            view.onQuestionAsked();
        } else {
            view.showNewWindow(NewAppInfoActivity.class);
        }
    }

    /**
     * Runs the base CheckUserTask, which syncs the stored user and passes it to the view.
     */
    public void checkFreeQuestions() {
        new CheckUserTask().execute();
    }

    /************
     * Async Tasks ********************************************************************************
     ************/

    private class GetResponseTime extends AsyncTask<Void, Void, Integer> {

        private GetResponseTime(TextView view) {
            this.view = view;
        }

        TextView view;

        @Override
        protected Integer doInBackground(Void... params) {
            // Stays 0 on failure, and onPostExecute treats 0 as no time and hides the text.
            Integer response = 0;
            try {
                response = communicationService.getAverageResponseTime();
            } catch (Exception e) {
                Ln.e(e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(Integer time) {
            Ln.d("onPostExecute([time: %d]) - start", time);

            // 0 hides the view; any other value is formatted into the localized
            // average-response-time text.
            if (time == 0) {
                view.setVisibility(View.GONE);
            } else {
                String responseTimeString = TimeFormatter.formatResponseTime(getContext(), time);
                String responseTimeText = MyApplication.getInstance().getResources().getString(R.string.random_avg_response_time);
                responseTimeText = String.format(responseTimeText, responseTimeString);
                view.setText(responseTimeText);
                view.setVisibility(View.VISIBLE);
            }
            Ln.d("onPostExecute() - stop");
        }
    }


    /**
     * Refreshes only the free-question count from the server, then labels the button as free or
     * with the random question price.
     */
    private class CheckFreeQuestionsTask extends AsyncTask<Void, Void, Boolean> {

        private final AskButton askButton;

        public CheckFreeQuestionsTask(AskButton askButton) {
            this.askButton = askButton;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean freeQuestion;
            try {
                user = userRepository.load(preferences.getAccountId());

                User remoteUser = communicationService.getUser(user.getId());
                // Only the free-question count is copied and saved; other server fields are
                // ignored.
                if (remoteUser != null && user.getFreeQuestionsLeft() != remoteUser.getFreeQuestionsLeft()) {
                    user.setFreeQuestionsLeft(remoteUser.getFreeQuestionsLeft());
                    userRepository.persist(user);
                }

                freeQuestion = user.getFreeQuestionsLeft() > 0;
            } catch (Exception e) {
                freeQuestion = false;
            }

            return freeQuestion;
        }

        @Override
        protected void onPostExecute(Boolean isFreeQuestion) {
            askButton.setPrice(isFreeQuestion ? getContext().getString(R.string.free) : randomQuestionPrice);
        }
    }
}
