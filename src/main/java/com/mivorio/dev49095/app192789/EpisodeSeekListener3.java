package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

/**
 * Seek bar listener for a Podcast4765_Episode. Only user drags act here, and the dragged time is
 * shown and stored even when the service is on another track.
 */
final class EpisodeSeekListener3
                implements SeekBar.OnSeekBarChangeListener
        {
            /**
             * Indicates the touch gesture has started
             *
             * @param seekBar the SeekBar
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            /**
             * Notification that the progress level has changed
             *
             * @param seekBar  the SeekBar whose progress has changed.
             * @param progress The current progress level. This will be in the range
             *                 0..max where max was set by {@link ProgressBar#setMax(int)}.
             * @param fromUser Indicates whether this is a user-initiated change
             *                 in progress level or a change triggered by the app.
             */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser)
            {
                // Calls to setProgress from code arrive with fromUser false and are ignored here,
                // so updating the bar never seeks the player or rewrites the cache.
                if (fromUser && episode.audioService != null)
                {
                    boolean isCurrentTrack = episode.playlist != null &&
                            episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                            episode.audioService.getTrackIndex() == episode.currentTrack;
                    // The seek is applied only when the service's playlist and track index both
                    // match this episode, so dragging here cannot move a different track.
                    if (isCurrentTrack)
                    {
                        episode.audioService.seekTo(progress);
                    }

                    episode.setCurrentTimeText(FormatUtils.formatMillis(progress));

                    // The position is keyed by the current file URL. It is skipped when the cache
                    // service is not bound.
                    if (episode.audioCacheService != null)
                        episode.audioCacheService.putInt(episode.getCurrentFileUrl(), progress);
                }
            }

            /**
             * Indicates the touch gesture has finished
             *
             * @param seekBar the SeekBar
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

	EpisodeSeekListener3(final Podcast4765_Episode episode) {
        this.episode = episode;
    }

    final Podcast4765_Episode episode;
}
