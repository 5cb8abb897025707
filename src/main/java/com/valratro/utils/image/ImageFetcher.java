package com.valratro.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.ui.utils.BitmapResizer;

import java.io.File;

import roboguice.util.Ln;

/**
 * Loads pictures by url into ImageViews: from the memory cache at once, otherwise in the background
 * from the disk cache or the server, scaled down to the fetcher's width and height.
 */
public class ImageFetcher {

    private final Context context;

    private final CommunicationService communicationService;

    /**
     * width and height are the minimum decoded size, not an exact size.
     */
    private final int width;

    private final int height;

    /**
     * Has to be set through setImageCache before loadImage is called.
     */
    private ImageCache imageCache;

    private Bitmap loadingImage;

    public ImageFetcher(Context context, CommunicationService communicationService, int width, int height) {
        this.context = context;
        this.communicationService = communicationService;
        this.width = width;
        this.height = height;
    }

    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    /**
     * Sets the picture shown while an image loads.
     */
    public void setLoadingImage(int resId) {
        loadingImage = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Shows the picture of url in imageView. The view's tag holds the url it wants, so a recycled
     * view only gets the picture of its latest request.
     */
    public void loadImage(String url, ImageView imageView) {
        // The tag is set first, even on a memory hit, so that a task still running for this view's
        // old url sees the mismatch and drops its result.
        imageView.setTag(url);
        Bitmap bitmap = imageCache.getBitmapFromMemCache(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            if (loadingImage != null) {
                // Without a loading image, the view keeps what it showed before, such as a
                // recycled row's picture, until the load ends.
                imageView.setImageBitmap(loadingImage);
            }
            new LoadImageTask(imageView).execute(url);
        }
    }

    /**
     * Downloads the url into a temporary file and decodes it scaled down; returns null on failure.
     */
    private Bitmap download(String url) {
        Ln.d("download([%s]) - start", url);
        Bitmap bitmap = null;
        try {
            // A unique temporary file in the cache directory, so parallel downloads do not clash.
            File file = File.createTempFile("fetch", null, context.getCacheDir());
            communicationService.downloadFile(url, file);
            // Decoded at a size of at least width x height.
            bitmap = BitmapResizer.decodeFile(file.getPath(), width, height);
            file.delete();
        } catch (Exception e) {
            // runs in the background, where a failure would end the app: the loading image stays
            Ln.w(e, "download() - failed");
        }
        Ln.d("download() - stop");
        return bitmap;
    }

    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        private final ImageView imageView;

        private String url;

        LoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // url is kept for onPostExecute, which runs on the UI thread and compares it with the
            // view's current tag.
            url = params[0];
            // Runs in the background because both the disk read and the download block.
            Bitmap bitmap = imageCache.getBitmapFromDiskCache(url);
            if (bitmap == null) {
                bitmap = download(url);
                if (bitmap != null) {
                    // A failed download stores nothing, so the next load of this url tries again.
                    imageCache.addBitmapToCache(url, bitmap, true);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result keeps the loading image. A changed tag means the view now wants
            // another url.
            if (bitmap != null && url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
