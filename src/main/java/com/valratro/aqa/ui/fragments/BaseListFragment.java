/*
 * List screen base that wires the standard empty and list views and hands data loading to a
 * ListController supplied by the subclass, then shows whatever ListAdapter arrives through
 * setAdapter. The fragment is registered with the controller only between onResume and onPause.
 * The first resume calls load, while a resume that follows a pause calls reload. refresh and
 * cancelLoad forward to the controller only when it is non-null.
 */
package com.valratro.aqa.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valratro.aqa.R;
import com.valratro.aqa.ui.controllers.ListController;
import com.valratro.aqa.ui.views.ListView;

import roboguice.inject.InjectView;
import roboguice.util.Ln;

public abstract class BaseListFragment extends BaseFragment implements ListView,
        AdapterView.OnItemClickListener {
    @InjectView(android.R.id.empty)
    TextView empty;

    @InjectView(android.R.id.list)
    android.widget.ListView list;

    protected ListAdapter adapter;

    /**
     * Set in onPause and cleared in onResume, so onResume can tell a first show (load) from a
     * return after a pause (reload).
     */
    protected boolean afterPause = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated, where RoboFragment fills the @InjectView fields used
        // here.
        list.setEmptyView(empty);
        list.setOnItemClickListener(this);
        // The tag is the subclass's getListTag string, for example "myStreamList" for
        // MyStreamFragment.
        list.setTag(getListTag());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        list.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregister the view from the controller while paused
        getController().setView(null);
        afterPause = true;
    }

    @Override
    public void onResume() {
        Ln.d("onResume() - start");
        super.onResume();
        // register the view again; reload if coming back from a pause
        getController().setView(this);
        if (afterPause) {
            afterPause = false;
            getController().reload();
        } else {
            getController().load();
        }
        Ln.d("onResume() - stop");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout must contain views with android.R.id.list and android.R.id.empty, because
        // both are injected and used in onViewCreated without null checks.
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    public void refresh() {
        Ln.d("refresh() - start");
        if (getController() != null) {
            getController().reload();
        }
        Ln.d("refresh() - stop");
    }

    @Override
    public abstract void onItemClick(AdapterView<?> parent, View v, int position, long id);

    public void cancelLoad() {
        Ln.d("cancelLoad() - start");
        if (getController() != null) {
            getController().cancelLoad();
        }
        Ln.d("cancelLoad() - stop");
    }

    // tag set on the list so the lists can be told apart
    public abstract String getListTag();

    protected abstract ListController getController();
}
