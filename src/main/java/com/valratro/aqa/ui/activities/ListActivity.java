package com.valratro.aqa.ui.activities;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valratro.aqa.ui.controllers.ListController;

import roboguice.inject.InjectView;

/**
 * An activity around the list {@code @android:id/list} of its layout; the rows come from the
 * subclass's ListController and are loaded again on every resume.
 */
public abstract class ListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @InjectView(android.R.id.list)
    protected android.widget.ListView list;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        list.setOnItemClickListener(this);
        // This is done in onPostCreate, after the layout and its injected list exist. The tag lets
        // shared code tell the lists apart.
        list.setTag(getListTag());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A reload replaces the rows, so coming back never duplicates them.
        getController().reload();
    }

    public void setAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
    }

    /**
     * Supplies the controller whose rows fill the list. Its reload runs on every onResume.
     */
    protected abstract ListController getController();

    /**
     * Tag set on the list so the lists can be told apart.
     */
    public abstract String getListTag();
}
