/*
 * Loads one attachment image by id in a background task, showing progress while it runs and the
 * bitmap when it arrives.
 */
package com.valratro.aqa.ui.controllers;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.valratro.aqa.ui.views.ActivityImageView;

public class ImageController extends BaseController<ActivityImageView> {


    public void setImageId(String imageId) {
        LoadImageTask loadImageTask = new LoadImageTask();
        loadImageTask.execute(imageId);
    }

    class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Runs on the UI thread before the fetch, so the progress indicator is already visible
         * when loading starts.
         */
        @Override
        protected void onPreExecute() {
            view.setProgress(true);
        }

        @Override
        protected Bitmap doInBackground(String... imageId) {
            String id = imageId[0];
            return communicationService.getAttachment(id);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            view.setProgress(false);

            // A null bitmap only ends the progress indicator, and the view shows nothing new.
            if (bitmap != null) {
            	view.showImage(bitmap);
            }
        }
    }
}
