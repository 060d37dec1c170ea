/*
 * Relays cache-service broadcasts to the episode screen. onReceive branches on the intent action.
 * LOADED matches a cache file name; every other branch first checks that a URI extra (FROM_URI, or
 * FILE for STATUS_CHANGE) equals the activity's current track URI, so events for other episodes
 * are dropped. Matching events update the status text, the download progress bar and the options
 * menu through the activity's package-private fields and methods. A finished download that carries
 * the autoplay flag also records the play state in the cache and starts the audio service. The
 * activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4773_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{

    /**
     * Activity whose views and state every branch reads and writes; set once in the constructor.
     */
    final Podcast4773_Episode activity;

    public Podcast4773_Episode$AudioCacheServiceReceiver(Podcast4773_Episode activity)
    {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // LOADED carries a file name rather than a URI. Only the name the activity saves its cache
        // under in onStop triggers a menu refresh, so loads of any other cache file are ignored.
        if("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
            if(fileName != null && fileName.equals("Podcast4773_cache.dat"))
                activity.refreshMenuState();
        } else
        if("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            // Only the menu changes here: refreshMenuState recomputes Download, Cancel and Delete
            // visibility from the cache state for this URI.
            if(uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl()))
                activity.refreshMenuState();
        } else
        if("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl()))
            {
                // The bar is looked up lazily and kept in the activity field, which the
                // FileDownloader receiver also fills; a layout without the view is tolerated.
                if(activity.downloadProgress == null)
                    activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
                if(activity.downloadProgress != null)
                    activity.downloadProgress.setVisibility(View.GONE);
                activity.refreshMenuState();
                // With the autoplay flag the finished file starts at once under PLAYING; without
                // it, only DOWNLOADED is recorded.
                if(intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false))
                {
                    Intent intent1 = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                    activity.setStatusText(CacheState.PLAYING);
                    if(activity.audioCache != null && activity.playlist != null)
                    {
                        // -1 remains when no service is bound or the service itself reports -1,
                        // and then only the state is written. For example, a service at 42000
                        // stores 42000 together with PLAYING for this URI.
                        int progress = -1;
                        if(activity.audioService != null)
                            progress = activity.audioService.getPosition();
                        if(progress != -1)
                            activity.audioCache.putIntItem(uri, progress, CacheState.PLAYING);
                        else
                            activity.audioCache.putItem(uri, CacheState.PLAYING);
                    }
                    // The track index tells the service which playlist entry to play. The player
                    // type matches the value the activity sends in its own PLAY and START intents
                    // and the one AudioServiceReceiver filters on.
                    intent1.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", activity.trackIndex);
                    intent1.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                    // Starts the service each time, but binds only if the activity is not already
                    // bound.
                    activity.startAndBindService(intent1);
                } else
                {
                    activity.setStatusText(CacheState.DOWNLOADED);
                    if(activity.audioCache != null && activity.playlist != null)
                    {
                        int progress = -1;
                        if(activity.audioService != null)
                            progress = activity.audioService.getPosition();
                        if(progress != -1)
                            activity.audioCache.putIntItem(uri, progress, CacheState.DOWNLOADED);
                        else
                            activity.audioCache.putItem(uri, CacheState.DOWNLOADED);
                    }
                }
            }
        } else
        if("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl()))
            {
                // The deleted status is shown now. A PlaybackStateUpdater2 built from this
                // receiver is posted to the activity's handler to run 4.5 seconds later.
                activity.setStatusMessage(context.getString(R.string.status_deleted));
                if(activity.handler != null)
                    activity.handler.postDelayed(new PlaybackStateUpdater2(this), 4500L);
                Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else
        if("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl()))
            {
                activity.setStatusText(CacheState.CANCELLED);
                activity.refreshMenuState();
            }
        } else
        if("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl()))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                // A non-empty service message is shown after an "Error: " prefix; a missing or
                // empty one falls back to the generic ERROR label.
                if(errorMessage != null && errorMessage.length() > 0)
                    activity.setStatusMessage((new StringBuilder()).append("Error: ").append(errorMessage).toString());
                else
                    activity.setStatusText(CacheState.ERROR);
                activity.refreshMenuState();
            }
        } else
        if("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // STATUS_CHANGE names the episode in the FILE extra, not in FROM_URI.
            String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
            if(uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl()))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
                if(stateName != null)
                {
                    // valueOf needs an exact CacheState constant name and throws
                    // IllegalArgumentException for any other string.
                    CacheState state = CacheState.valueOf(stateName);
                    activity.setStatusText(state);
                    activity.refreshMenuState();
                }
            }
        }
    }
}
