package com.valratro.aqa.ui.views;

import android.support.v4.app.FragmentActivity;

/**
 * A view whose controller loads images; the image cache is tied to its activity.
 */
public interface BaseImageFetcherView extends BaseView {
    /**
     * Returns the activity the controller needs to reach an image cache.
     */
    FragmentActivity getActivity();
}
