/*
 * Picks one status for the episode screen and then refreshes its buttons.
 */
package com.mivorio.dev49095.app192789;

/**
 * Refreshes the episode status from the audio and cache services.
 *
 */
final class ClearStatusTask implements Runnable
{
    final Podcast4756_Episode.AudioCacheServiceReceiver receiver;

    ClearStatusTask(Podcast4756_Episode.AudioCacheServiceReceiver receiver)
    {
        this.receiver = receiver;
    }

    /**
     * Sets the status from the playback state or the cache state, then updates the buttons.
     */
    @Override
    public final void run()
    {
        if (receiver.episode.audioService != null)
        {
            if (receiver.episode.audioService.isPlaying())
            {
                Podcast4756_Episode.access$3200(receiver.episode, CacheState.PLAYING);
            }
            else if (receiver.episode.audioService.isPaused())
            {
                Podcast4756_Episode.access$3200(receiver.episode, CacheState.PAUSED);
            }
            else
            {
                // Neither playing nor paused, so the cache state for the current file is used;
                // without a bound cache service the status is left unchanged.
                if (receiver.episode.audioCacheService != null) Podcast4756_Episode.access$3200(receiver.episode, receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFile()));
            }
        }
        else
        {
            // With no audio service bound, only the cache state can supply a status.
            if (receiver.episode.audioCacheService != null) Podcast4756_Episode.access$3200(receiver.episode, receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFile()));
        }
        // Buttons are refreshed even when no status could be set.
        receiver.episode.updateButtons();
    }
}
