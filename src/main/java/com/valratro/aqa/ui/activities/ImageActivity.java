/*
 * Registers itself as the controller's view, then passes the attachment id from the intent. The
 * loaded bitmap comes back through showImage, and the version check is handed to the same
 * controller.
 */
package com.valratro.aqa.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.valratro.aqa.R;
import com.valratro.aqa.ui.controllers.ImageController;
import com.valratro.aqa.ui.views.ActivityImageView;
import com.google.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Shows the full attachment picture whose id is in the "image" extra, loaded from the server.
 */
@ContentView(R.layout.activity_image)
public class ImageActivity extends BaseActivity implements ActivityImageView {
    @Inject
    ImageController controller;

    @InjectView(R.id.image)
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenName = "Image";
        controller.setView(this);
        // getStringExtra returns null when the extra is missing, so the controller then gets a
        // null id.
        controller.setImageId(getIntent().getStringExtra("image"));
    }

    @Override
    protected void checkSupportedVersion() {
        // BaseActivity.onResume calls this on every resume.
        controller.checkSupportedVersion();
    }

    @Override
    public void showImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }
}
