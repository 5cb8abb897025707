/*
 * Lets IntroController drive the intro pager without touching its widgets: the controller gets
 * this activity as its IntroView, can set the adapter and read or move the current page through
 * it, and receives each next-button click and the version check.
 */
package com.valratro.aqa.ui.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.valratro.aqa.R;
import com.valratro.aqa.ui.controllers.IntroController;
import com.valratro.aqa.ui.views.IntroView;
import com.google.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Intro / how-to pager; the next button moves one page on and on the last page accepts the intro.
 */
@ContentView(R.layout.activity_intro)
public class IntroActivity extends BaseActivity implements IntroView {
    @Inject
    IntroController controller;

    @InjectView(R.id.pager)
    ViewPager pager;

    @InjectView(R.id.next)
    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the @ContentView layout and fills the injected views, so nextButton
        // is only usable after it.
        super.onCreate(savedInstanceState);
        screenName = "Intro";
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.nextScreen();
            }
        });
        // Done last, once the pager and button are in place, so the controller can use them
        // through this view.
        controller.setView(this);
    }

    @Override
    protected void checkSupportedVersion() {
        controller.checkSupportedVersion();
    }

    @Override
    public void setPagerAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
    }

    @Override
    public int getCurrentItem() {
        // Gives the controller the current page position without handing it the ViewPager.
        return pager.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
    }
}
