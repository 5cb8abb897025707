/*
 * Shows one expert's profile in two stages. setExpert first fills the avatar and response time
 * from the Expert already held. DetailsLoader then asks the communication service for full details
 * in the background. On success it refills avatar, description and response time. A missing expert
 * is handed to ExpertActivity.readerNotFound, and a network failure shows a no-network message.
 * The two flags carry the outcome from the background thread to onPostExecute.
 */
package com.valratro.aqa.ui.controllers;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.valratro.aqa.R;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.ui.activities.ExpertActivity;
import com.valratro.aqa.ui.utils.TimeFormatter;
import com.valratro.aqa.ui.views.ExpertView;
import com.valratro.utils.image.CacheProvider;
import com.valratro.utils.image.ImageFetcher;
import com.valratro.utils.network.exceptions.ExpertNotFoundException;

public class ExpertController extends ImageFetcherController<ExpertView> {

    /**
     * True when the last detail load failed for a reason other than a missing expert.
     */
    private boolean networkFailed;

    private boolean expertNotFound;

    private Expert expert;

    /**
     * Same image size as the base fetcher but a MEDIUM_ITEMS cache; needs an attached view for its
     * activity.
     */
    @Override
    protected void setupFetcher() {
        Resources resources = context.getResources();
        int imageWidth = resources.getDimensionPixelSize(R.dimen.expertImageWidth);
        int imageHeight = resources.getDimensionPixelSize(R.dimen.expertImageHeight);

        fetcher = new ImageFetcher(context, communicationService, imageWidth, imageHeight);
        fetcher.setImageCache(cacheProvider.findOrCreateCache(view.getActivity(), CacheProvider.Type.MEDIUM_ITEMS));
    }

    /**
     * Requires init to have run, because the fetcher it uses is created there.
     */
    public void setExpert(Expert expert) {
        this.expert = expert;
        //set avatar while loading data
        fetcher.loadImage(expert.getAvatarUrl("medium"), view.getImage());
        //load data
        DetailsLoader detailsLoader = new DetailsLoader();
        detailsLoader.execute();

        // 0 means no known response time, so the row is hidden rather than showing a zero.
        int responseTime = expert.getAverageResponseTime();
        if (responseTime == 0)
            view.hideResponseTime();
        else
          view.setResponseTime(getAvgResponseTimeString(responseTime));
    }


    /**
     * Formats the seconds or minutes value with TimeFormatter and places it into the localized
     * average-response-time text.
     */
    private String getAvgResponseTimeString(int responseTime) {
        String time = TimeFormatter.formatResponseTime(context, responseTime);
        String responseTimeText = context.getString(R.string.random_avg_response_time);
        responseTimeText = String.format(responseTimeText, time);
        return responseTimeText;
    }

    protected class DetailsLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Reset on each run so one load's outcome does not leak into the next.
            expertNotFound = false;
            networkFailed = false;
            try {
                // The return value is unused; onPostExecute reads the same expert object
                // afterwards.
                communicationService.getExpertData(expert);
            } catch (ExpertNotFoundException e) {
                expertNotFound = true;
            } catch (Exception e) {
                networkFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A detached view (set to null) gets no result.
            if (view == null)
                return;
            // A network failure takes precedence over not-found. The not-found path casts the view
            // to ExpertActivity, so the attached view must be one.
            if (!networkFailed) {
                if (!expertNotFound) {
                    fetcher.loadImage(expert.getAvatarUrl("medium"), view.getImage());
                    view.getDescriptionView().setText(expert.getDescription());

                    int responseTime = expert.getAverageResponseTime();
                    if (responseTime == 0)
                        view.hideResponseTime();
                    else
                        view.setResponseTime(getAvgResponseTimeString(responseTime));
                } else {
                    ((ExpertActivity)view).readerNotFound();
                }
            } else {
                view.showError(context.getString(R.string.noNetworkAvailabaleMessage));
            }
        }
    }

}
