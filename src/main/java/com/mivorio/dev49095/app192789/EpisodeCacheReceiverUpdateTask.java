/*
 * Refreshes the episode's status text and menu items, preferring the playback state over the cache
 * state.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeCacheReceiverUpdateTask implements Runnable
{
    final Podcast4770_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheReceiverUpdateTask(Podcast4770_Episode$AudioCacheServiceReceiver receiver)
    {
        super();
        this.receiver = receiver;
    }

    @Override
    public final void run()
    {
        // Playing or paused from the playback service wins. Otherwise the cache service's state
        // for the current file URL is shown. With neither service bound the text stays as it was,
        // but the menu items are still updated.
        if (receiver.episode.audioService != null)
        {
            if (receiver.episode.audioService.isPlaying())
            {
                receiver.episode.setStatusText(CacheState.PLAYING);
            } else
            if (receiver.episode.audioService.isPaused())
            {
                receiver.episode.setStatusText(CacheState.PAUSED);
            } else
            if (receiver.episode.audioCacheService != null)
            {
                receiver.episode.setStatusText(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFileUrl()));
            }
        } else
        if (receiver.episode.audioCacheService != null)
        {
            receiver.episode.setStatusText(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFileUrl()));
        }
        receiver.episode.updateMenuItems();
    }
}
