/*
 * Sets the episode screen's status text from the audio service's playing or paused state, and
 * falls back to the cache's state for the current URL. It then refreshes the menu state.
 * Everything is reached through the receiver's activity field, so it reflects whatever services
 * that activity holds when the runnable runs.
 */
package com.mivorio.dev49095.app192789;

/**
 * Updates the episode screen's state indicators from the audio service,
 * or from the cache when nothing is playing or paused.
 */
final class PlaybackStateUpdater2
    implements Runnable
{

    PlaybackStateUpdater2(Podcast4773_Episode$AudioCacheServiceReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public void run()
    {
        // The order of precedence is playing, then paused, then the cache. With no audio service
        // only the cache is asked, and with neither service the status text is left unchanged.
        if (receiver.activity.audioService != null)
        {
            if (receiver.activity.audioService.isPlaying())
            {
                receiver.activity.setStatusText(CacheState.PLAYING);
            } else
            if (receiver.activity.audioService.isPaused())
            {
                receiver.activity.setStatusText(CacheState.PAUSED);
            } else
            if (receiver.activity.audioCache != null)
            {
                receiver.activity.setStatusText(receiver.activity.audioCache.getState(receiver.activity.getCurrentUrl()));
            }
        } else
        if (receiver.activity.audioCache != null)
        {
            receiver.activity.setStatusText(receiver.activity.audioCache.getState(receiver.activity.getCurrentUrl()));
        }
        // Runs on every path, including when no status text was set.
        receiver.activity.refreshMenuState();
    }

    private final Podcast4773_Episode$AudioCacheServiceReceiver receiver;
}
