package com.valratro.aqa.ui.views;

import android.graphics.Bitmap;

/**
 * Shows one attachment picture.
 */
public interface ActivityImageView extends BaseView {
    /**
     * image is the decoded attachment picture, shown in full.
     */
    void showImage(Bitmap image);
}
