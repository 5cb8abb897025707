/*
 * Lets an expert's controller fill the picture and description views and show or hide the response
 * time.
 */
package com.valratro.aqa.ui.views;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The profile of one expert.
 */
public interface ExpertView extends BaseImageFetcherView {
    ImageView getImage();

    TextView getDescriptionView();

    void hideResponseTime();

    void setResponseTime(String responseTime);
}
