/*
 * Base for controllers that show remote images. Attaching a view runs init, which builds an
 * ImageFetcher sized by the expert image dimensions with a SMALL_ITEMS cache tied to the view's
 * activity. loadImage passes requests to that fetcher, and subclasses override setupFetcher to
 * change size or cache.
 */
package com.valratro.aqa.ui.controllers;

import android.content.res.Resources;
import android.widget.ImageView;

import com.valratro.aqa.R;
import com.valratro.aqa.services.CommunicationService;
import com.valratro.aqa.ui.views.BaseImageFetcherView;
import com.valratro.utils.image.CacheProvider;
import com.valratro.utils.image.ImageFetcher;
import com.google.inject.Inject;

public class ImageFetcherController<T extends BaseImageFetcherView>  extends BaseController<T> {

    /**
     * Null until init runs, so loadImage and getFetcher are usable only after a view is attached.
     */
    ImageFetcher fetcher;

    @Inject
    CacheProvider cacheProvider;

    /**
     * This injected field hides the base class field of the same name, and code in this class and
     * its subclasses uses this one.
     */
    @Inject
    CommunicationService communicationService;

    public ImageFetcher getFetcher() {
        return fetcher;
    }

    @Override
    protected void init() {
        setupFetcher();
    }

    protected void setupFetcher() {
        Resources resources = context.getResources();
        int imageWidth = resources.getDimensionPixelSize(R.dimen.expertImageWidth);
        int imageHeight = resources.getDimensionPixelSize(R.dimen.expertImageHeight);

        fetcher = new ImageFetcher(context, communicationService, imageWidth, imageHeight);
        fetcher.setImageCache(cacheProvider.findOrCreateCache(view.getActivity(), CacheProvider.Type.SMALL_ITEMS));
    }

    public void loadImage(String url, ImageView imageView) {
        fetcher.loadImage(url, imageView);
    }

}
