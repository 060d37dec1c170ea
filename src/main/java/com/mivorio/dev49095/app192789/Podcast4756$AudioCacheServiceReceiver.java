/*
 * Turns audio-cache broadcasts into changes on the episode-list activity it holds. A status change
 * makes the list rows redraw. A download that finished, or was already cached, starts playback at
 * that track, but only when its URI is in the current playlist and the broadcast asked for
 * autoplay. The playlist goes to the audio service first, if the service is bound. Deleting a
 * playlist track shows a toast. A load of the activity's own cache file starts a cache-load task
 * and redraws the rows.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4756$AudioCacheServiceReceiver extends BroadcastReceiver
{

    /**
     * Every branch reads or writes this activity's playlist, adapter and service fields; the
     * receiver keeps no state of its own.
     */
    final Podcast4756 activity;

    public Podcast4756$AudioCacheServiceReceiver(Podcast4756 podcast)
    {
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // notifyDataSetChanged makes the adapter rebind each visible row, so each row re-reads
            // its cache state.
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if(listAdapter != null)
                listAdapter.notifyDataSetChanged();
        } else
        if("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if(uri != null && uri.length() > 0)
            {
                // The index stays -1 when there is no playlist or the URI is not in it, so a
                // download meant for another list never starts playback here.
                int index = -1;
                if(activity.playlist != null)
                    index = activity.playlist.indexOfUri(uri);
                // AUTOPLAY defaults to false when the extra is absent, so a plain download only
                // updates the cache.
                if(index != -1 && intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false))
                {
                    // The service is given this playlist before the play intent so the track index
                    // refers to this list; if the service is not bound yet, the intent is still
                    // sent and bindAudioService connects afterwards.
                    if(activity.audioService != null)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                        activity.audioService.setActive(true);
                    }
                    Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                    playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", index);
                    // Player type 2 matches the value bindAudioService puts in its own start
                    // intent.
                    playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                    activity.startService(playIntent);
                    activity.bindAudioService();
                }
            }
        } else
        if("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            // The toast appears only for URIs in this activity's playlist; deletions of other
            // files pass silently.
            if(uri != null && uri.length() > 0 && activity.playlist != null && activity.playlist.indexOfUri(uri) != -1)
                Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        } else
        if("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
            // Only the cache file named here triggers a reload; loads of other files are ignored.
            if(filename != null && filename.equals("Podcast4756_cache.dat"))
            {
                // The task is stored on the activity so that onStop or stopCacheLoadTask can
                // cancel it.
                activity.cacheLoadTask = new CacheLoadTask(activity);
                if(activity.cacheLoadTask != null)
                    activity.cacheLoadTask.execute(new Void[0]);
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if(listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            }
        } else
        if(!"com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action))
            "com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action);
    }
}
