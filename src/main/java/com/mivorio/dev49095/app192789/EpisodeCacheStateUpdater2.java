/*
 * Runnable that sets the episode screen's status from playback first, PLAYING or PAUSED from the
 * audio service. Otherwise it uses the cache service's stored state for the current file, then
 * refreshes the download items.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeCacheStateUpdater2 implements Runnable
{
    final Podcast4772_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheStateUpdater2(Podcast4772_Episode$AudioCacheServiceReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public final void run()
    {
        if(receiver.episode.audioService != null)
        {
            // If the service is neither playing nor paused and there is no cache service, the
            // status is left unchanged.
            if(receiver.episode.audioService.isPlaying())
                receiver.episode.setStatus(com.mivorio.dev49095.app192789.CacheState.PLAYING);
            else
            if(receiver.episode.audioService.isPaused())
                receiver.episode.setStatus(com.mivorio.dev49095.app192789.CacheState.PAUSED);
            else
            if(receiver.episode.audioCacheService != null)
                receiver.episode.setStatus(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFile()));
        } else
        if(receiver.episode.audioCacheService != null)
            receiver.episode.setStatus(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFile()));
        // Runs on every call, even when neither service is bound.
        receiver.episode.updateDownloadItems();
    }
}
