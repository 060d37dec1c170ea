/*
 * Hosts the dashboard grid. DashboardAdapter builds one cell per entry of the activity_titles
 * string array, each cell asks the activity to queue its icon with the shared ActivityIconLoader,
 * and a click opens the section at that position through ActivityUtils. Lifecycle callbacks are
 * forwarded to ActivityTracker and Analytics, and the loader's icons are recycled in onDestroy.
 * Dialog 0 is built by DialogHelper and refreshed each time it is shown.
 */
package com.mivorio.dev49095.app192789;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The start screen: a grid of the sections in activity_classes, with their icons and titles. The
 * grid is sized by GridColumnsLayoutListener once it has a width.
 */
public class MivorioDashboardActivity extends SherlockActivity implements AdapterView.OnItemClickListener {

    int cellSize = 0;
    int columnCount = 0;
    DashboardAdapter adapter = null;

    ActivityIconLoader iconLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        Analytics.init(this);
        // iconLoader is created here and recycled in onDestroy. loadIcon uses its queue, its lock
        // object and its thread.
        iconLoader = new ActivityIconLoader(new LruIconCache(this), this);
        adapter = new DashboardAdapter(this);
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setOnItemClickListener(this);
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridColumnsLayoutListener(this));
        ActivityTracker.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart();
        Analytics.trackPageView(this, "Dashboard");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        // The tracker is told before the superclass here and in onStop. The start-up callbacks
        // call super first.
        ActivityTracker.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        ActivityTracker.onStop();
        Analytics.endSession(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Icons are released before super.onDestroy.
        iconLoader.recycleIcons();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same grid position goes to both calls, so position 2 is logged with the third title
        // and opens the third section.
        Analytics.trackEvent("Dashboard", "Open", ActivityUtils.getActivityTitle(this, position));
        ActivityUtils.startSection(this, position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActivityUtils.inflateOptionsMenu(getSupportMenuInflater(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Falls back to the superclass only when ActivityUtils did not handle the item.
        return ActivityUtils.handleOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 is built here. Other ids go to the default, which returns null.
        if (id == 0) {
            return DialogHelper.createAboutDialog(this);
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // This runs on every show, unlike onCreateDialog, so the analytics notice is updated each
        // time dialog 0 opens.
        if (id == 0) {
            DialogHelper.updateAnalyticsNotice(dialog);
        }
    }

    /**
     * Queues an icon load. The loader's thread ends when its queue is empty, so a new one is
     * started when the last has ended.
     */
    void loadIcon(ImageView imageView, int position) {
        // The view is tagged with its position and the target gets the same position, so a
        // recycled view carries the tag of its latest request.
        imageView.setTag(Integer.valueOf(position));
        IconRequest request = new IconRequest(iconLoader, (byte) 0);
        request.iconIndex = position;
        request.target = new TaggedImageTarget(imageView, position);
        // Additions lock iconLoader.loader, the runnable the thread runs, so queue access is
        // serialized on that object.
        synchronized (iconLoader.loader) {
            iconLoader.queue.add(request);
        }
        // A live thread picks the new request from the queue. An ended thread cannot be started
        // again, so a fresh Thread over the same runnable is created.
        if (!iconLoader.loaderThread.isAlive()) {
            iconLoader.loaderThread = new Thread(iconLoader.loader);
            iconLoader.loaderThread.start();
        }
    }

    /**
     * One square cell a section: its icon above its title.
     */
    static final class DashboardAdapter extends BaseAdapter {

        final MivorioDashboardActivity activity;
        final String[] titles;
        /**
         * Stays WRAP_CONTENT until setCellSize supplies a pixel height.
         */
        int cellSize = AbsListView.LayoutParams.WRAP_CONTENT;

        DashboardAdapter(MivorioDashboardActivity activity) {
            this.activity = activity;
            titles = activity.getResources().getStringArray(R.array.activity_titles);
        }

        void setCellSize(int cellSize) {
            this.cellSize = cellSize;
            // notifyDataSetChanged makes the grid call getView again, so each visible cell gets
            // the new height.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView;
            if (cell == null) {
                cell = View.inflate(activity, R.layout.dashboard_cell, null);
            }
            // The height is applied on every call, including for recycled cells, so a size set
            // later also reaches views made earlier.
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
            ((TextView) cell.findViewById(R.id.title)).setText(titles[position]);
            ImageView icon = (ImageView) cell.findViewById(R.id.icon);
            // The old drawable is cleared first, so a recycled cell does not show another
            // section's icon while its own loads.
            icon.setImageDrawable(null);
            // Every getView call queues a load, even when a cell is bound to the same position
            // again.
            activity.loadIcon(icon, position);
            return cell;
        }
    }
}
