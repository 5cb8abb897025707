/*
 * Gives IntroController the support fragment manager, the pager adapter and page position, and
 * finish to close the intro.
 */
package com.valratro.aqa.ui.views;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

/**
 * The intro / how-to pager.
 */
public interface IntroView extends BaseView {
    FragmentManager getSupportFragmentManager();

    void setPagerAdapter(PagerAdapter adapter);

    void finish();

    int getCurrentItem();

    void setCurrentItem(int item);
}
