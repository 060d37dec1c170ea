/*
 * Backs a list view with a Playlist and an optional CacheManager, both held in fields the owner
 * can swap. Each setter calls notifyDataSetChanged so the list redraws at once. getCount reports
 * zero while no playlist is set, but getItem and getView read the playlist directly, so they
 * depend on no rows being requested at that count. A row's status text joins the current track's
 * player state with the item's cache state.
 */
package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a podcast's list screen: title, date and the download or play state of each
 * episode. The current track is marked and its title is bold.
 */
final class PlaylistAdapter extends BaseAdapter {

    final Context context;
    final int layoutResId;
    Playlist playlist;
    CacheManager cacheManager;

    PlaylistAdapter(Context context, Playlist playlist, CacheManager cacheManager, int layoutResId) {
        this.context = context;
        this.playlist = playlist;
        this.cacheManager = cacheManager;
        this.layoutResId = layoutResId;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist gives an empty list, so no rows are requested before a playlist arrives.
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than episodes when the
        // playlist changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Recycled rows are reused as they are; typeface, icon visibility and status text are set
        // on every path below, so nothing from an earlier row carries over.
        if (row == null) {
            row = View.inflate(context, layoutResId, null);
        }
        AudioItem item = playlist.getItem(position);
        boolean current = playlist.isCurrentIndex(position);
        TextView title = (TextView) row.findViewById(R.id.title);
        title.setText(item.getTitle());
        title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) row.findViewById(R.id.date_text)).setText(item.getPubDate());
        row.findViewById(R.id.icon).setVisibility(current ? View.VISIBLE : View.INVISIBLE);

        // Example: a current track with cache state X and player state Playing shows "Playing X";
        // a row that is not current shows only X; a NONE state or an item that cannot be
        // downloaded shows no cache part.
        String state = "";
        if (cacheManager != null && item.isDownloadable()) {
            CacheState cacheState = cacheManager.getState(item.getUri());
            if (cacheState != null && cacheState != CacheState.NONE) {
                state = cacheState.name();
            }
        }
        if (current && playlist.getPlayerState() != null) {
            state = state.length() == 0 ? playlist.getPlayerState().name()
                    : playlist.getPlayerState().name() + " " + state;
        }
        ((TextView) row.findViewById(R.id.status_text)).setText(state);
        return row;
    }
}
