package com.valratro.aqa.ui.views;

import android.widget.ListAdapter;

/**
 * A view showing the rows of a ListController.
 */
public interface ListView extends BaseImageFetcherView {
    /**
     * Replaces the rows shown with those of the controller's adapter.
     */
    void setAdapter(ListAdapter adapter);
}
