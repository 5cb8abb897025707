/*
 * Base controller for a paged list screen. It keeps the loaded items and the total count reported
 * by the server, and loads pages on a background AsyncTask. load() appends a page and reload()
 * replaces the list; the adapter's getItem starts the next page when the last loaded row is
 * requested. Subclasses supply the adapter, the online and offline loaders and a view refresh
 * hook. LoadTask calls loadData in the background, falls back to loadOfflineData on any exception,
 * then merges the result into list on the UI thread and notifies the adapter; the running task is
 * kept in asyncTask so cancelLoad can stop it.
 */
package com.valratro.aqa.ui.controllers;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.valratro.aqa.R;
import com.valratro.aqa.ui.views.ListView;
import com.valratro.utils.image.CacheProvider;
import com.valratro.utils.image.ImageFetcher;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

public abstract class ListController<T extends ListView, E> extends ImageFetcherController<T> {

    /**
     * Items loaded so far. A reload replaces this reference with the new page's list, while a page
     * load appends to it.
     */
    protected List<E> list = new ArrayList<E>();
    /**
     * Item count reported by the last applied load; the adapter compares it with the loaded count
     * to decide whether more pages remain.
     */
    protected int total;
    protected BaseAdapter adapter;

    @Inject
    LayoutInflater inflater;

    public int getTotal() {
        return total;
    }

    /**
     * Number of rows already loaded, used as the start index of the next page; it is 0 until
     * prepareAdapter has built the adapter.
     */
    public int getOffset() {
        return adapter != null ? adapter.getCount() : 0;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    protected void setupFetcher() {
        // Avatar thumbnails are decoded at the avatar dimensions and cached in the SMALL_ITEMS
        // cache looked up for this activity.
        Resources res = context.getResources();
        int width = res.getDimensionPixelSize(R.dimen.avatarWidth);
        int height = res.getDimensionPixelSize(R.dimen.avatarHeight);
        fetcher = new ImageFetcher(context, communicationService, width, height);
        fetcher.setImageCache(cacheProvider.findOrCreateCache(view.getActivity(), CacheProvider.Type.SMALL_ITEMS));
    }

    @Override
    protected void init() {
        Ln.d("init() - start");
        super.init();
        // prepareAdapter runs before setAdapter so the view receives the subclass's adapter rather
        // than null.
        prepareAdapter();
        view.setAdapter(adapter);
        Ln.d("init() - stop");
    }

    protected abstract void prepareAdapter();

    /**
     * Only a task started by load, reload or a page request is tracked; cancel(true) also
     * interrupts its background thread.
     */
    public void cancelLoad() {
        if(asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    public void load() {
        Ln.d("load() - start");
        new LoadTask(false).execute();
        Ln.d("load() - stop");
    }

    public void reload() {
        Ln.d("reload() - start");
        new LoadTask(true).execute();
        Ln.d("reload() - stop");
    }

    public List<E> getList() {
        return list;
    }

    /**
     * Returns an unstarted task; the adapter executes it to fetch the next page.
     */
    public AsyncTask<Void, Void, UpdatedData> getLoadTask(boolean isReload) {
        return new LoadTask(isReload);
    }

    /**
     * Runs on the UI thread from onPostExecute. A null result, as returned when a load is aborted,
     * leaves both list and total unchanged.
     */
    private void updateList(UpdatedData data, boolean isReload) {
        Ln.d("updateList([%s]) - start", "" + data);
        if(data != null) {
            if(isReload) {
                list = data.list;
            } else {
                list.addAll(data.list);
            }
            total = data.total;
        }
        Ln.d("updateList() - stop");
    }

    /**
     * Runs on the background thread and receives the task so the loader can react to cancellation;
     * any exception it throws switches the load to offline data.
     */
    protected abstract UpdatedData loadData(AsyncTask task, boolean isReload);

    protected abstract UpdatedData loadOfflineData();

    protected abstract void updateView();

    /**
     * One load pass; isReload selects replacing or appending and is passed through to loadData.
     */
    protected class LoadTask extends AsyncTask<Void, Void, UpdatedData> {

        private boolean isReload;
        Exception error;

        public LoadTask(boolean isReload) {
            this.isReload = isReload;
        }

        @Override
        protected void onPreExecute() {
            Ln.v("LoadTask.onPreExecute() - start");
            if(view != null) {
                view.setProgress(true);
            }
            error = null;
            // Registering the task here lets cancelLoad reach it while it runs.
            asyncTask = this;
            Ln.v("LoadTask.onPreExecute() - stop");
        }

        @Override
        protected UpdatedData doInBackground(Void... params) {
            Ln.v("LoadTask.doInBackground() - start");
            UpdatedData data;
            try {
                data = loadData(this, isReload);
            } catch(Exception e) {
                Ln.e(e);
                // On failure the cached data is still returned and the error is kept, so
                // onPostExecute can show the data and then report the failure.
                data = loadOfflineData();
                error = e;
            }
            Ln.v("LoadTask.doInBackground() - stop");
            return data;
        }

        @Override
        protected void onPostExecute(UpdatedData data) {
            Ln.v("LoadTask.onPostExecute([]) - start");
            // Once the view is gone, progress, list merge and error display are all skipped.
            // updateView runs before the new data is merged into list.
            asyncTask = null;
            if(view != null) {
                view.setProgress(false);
                updateView();
                if(adapter != null) {
                    updateList(data, isReload);
                    adapter.notifyDataSetChanged();
                }
                if(error != null) {
                    view.showError();
                    error = null;
                }
            }
            Ln.v("LoadTask.onPostExecute([]) - end");
        }
    }

    /**
     * Result of one load: the page's items and the total count, which stays 0 unless the loader
     * sets it.
     */
    public class UpdatedData {
        public List<E> list;
        public int total;

        public UpdatedData(List<E> list) {
            this.list = list;
        }

        @Override
        public String toString() {
            return "UpdatedData{" +
                    "list=" + list.size() +
                    ", total=" + total +
                    "}";
        }
    }

    /**
     * The row count mirrors the controller's list, so getOffset equals the number of loaded items.
     */
    public static abstract class Adapter<T extends ListView, E> extends BaseAdapter {
        protected ListController<T, E> controller;
        private AsyncTask pageTask;

        protected Adapter(ListController<T, E> controller) {
            this.controller = controller;
        }

        @Override
        public int getCount() {
            return controller.getList() == null? 0 : controller.getList().size();
        }

        @Override
        public Object getItem(int position) {
            // Requesting the last loaded item starts loading the next page, once while it runs
            if(position == getCount() - 1 && position < controller.getTotal() - 1
                    && (pageTask == null || pageTask.getStatus() == AsyncTask.Status.FINISHED)) {
                // Example: with 10 items loaded and total 25, getItem(9) gives 9 == 9 and 9 < 24,
                // so a task with offset 10 starts; once all 25 are loaded, no further page is
                // requested.
                pageTask = controller.getLoadTask(false).execute();
            }

            List<E> list = controller.getList();
            Object item = null;
            // Positions past the loaded items return null rather than throwing.
            if(list.size() > position) item = list.get(position);
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
