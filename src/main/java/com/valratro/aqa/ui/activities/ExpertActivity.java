/*
 * Reads the expert from the launching intent, titles the screen with the expert's name and hands
 * the expert to the controller. Through ExpertView it exposes the image and description views and
 * the response-time setters. When the server does not know the expert, readerNotFound shows an
 * error whose confirmation closes the activity.
 */
package com.valratro.aqa.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valratro.aqa.R;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.ui.controllers.ExpertController;
import com.valratro.aqa.ui.views.BaseView;
import com.valratro.aqa.ui.views.ExpertView;
import com.google.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Profile of the expert passed in the "expert" extra: avatar, description and response time.
 */
@ContentView(R.layout.activity_expert)
public class ExpertActivity extends BaseActivity implements ExpertView {
    private static final String EXTRA_EXPERT = "expert";

    @Inject
    ExpertController controller;

    @InjectView(R.id.image)
    ImageView image;

    @InjectView(R.id.content)
    TextView description;

    @InjectView(R.id.responseTime)
    TextView responseTime;

    private Expert expert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenName = "Reader";
        // Precondition: the launcher puts an Expert Parcelable under "expert", since the next line
        // dereferences it.
        expert = getIntent().getParcelableExtra(EXTRA_EXPERT);
        setTitle(expert.getName());
        // The fetcher is made when the view is set, so the expert is passed afterwards.
        controller.setView(this);
        controller.setExpert(expert);
    }

    @Override
    protected void checkSupportedVersion() {
        controller.checkSupportedVersion();
    }

    /**
     * The server does not know the expert: a message, then the screen closes.
     */
    public void readerNotFound() {
        // The string resource holds a format placeholder, which is filled with the expert's name.
        showError(String.format(getString(R.string.expertNotFoundMessage), expert.getName()),
                new BaseView.OnAfterError() {
                    @Override
                    public void afterError() {
                        // Closes the screen, as there is no expert left to show.
                        finish();
                    }
                });
    }

    @Override
    public ImageView getImage() {
        return image;
    }

    @Override
    public TextView getDescriptionView() {
        return description;
    }

    @Override
    public void hideResponseTime() {
        responseTime.setVisibility(View.GONE);
    }

    @Override
    public void setResponseTime(String time) {
        responseTime.setText(time);
        // Made visible again in case hideResponseTime hid it earlier.
        responseTime.setVisibility(View.VISIBLE);
    }
}
