/*
 * Runs the intro pager. init puts an IntroAdapter on the view. nextScreen moves one page forward,
 * and from the last page it calls accept. accept records that the intro was shown and finishes the
 * view.
 */
package com.valratro.aqa.ui.controllers;

import com.valratro.aqa.AppPreferences;
import com.valratro.aqa.ui.activities.MainActivity;
import com.valratro.aqa.ui.adapters.IntroAdapter;
import com.valratro.aqa.ui.views.IntroView;
import com.google.inject.Inject;

import roboguice.util.Ln;

public class IntroController extends BaseController <IntroView> {

    private IntroAdapter adapter;

    /**
     * This field hides the base class's injected preferences, so accept writes through this one.
     */
    @Inject
    AppPreferences preferences;

    @Override
    protected void init() {
        adapter = new IntroAdapter(view.getSupportFragmentManager());
        view.setPagerAdapter(adapter);
    }

    static final Class<?> MAIN_ACTIVITY = MainActivity.class;

    public void accept() {
        Ln.d("accept() - start");
        preferences.setIntroShown(true);
        view.finish();
        Ln.d("accept() - stop");
    }

    public void nextScreen() {
        int current = view.getCurrentItem();
        // With 3 pages, index 0 or 1 advances to the next page; index 2 accepts.
        if (current < adapter.getCount() - 1) {
            view.setCurrentItem(current + 1);
        } else {
            accept();
        }
    }
}
