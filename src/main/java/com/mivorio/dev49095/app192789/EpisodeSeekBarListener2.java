/*
 * Seek bar listener that acts only on user drags. It seeks the player when the player is on this
 * screen's track, updates the time text and stores the new position in the cache service.
 */
package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

final class EpisodeSeekBarListener2
    implements SeekBar.OnSeekBarChangeListener {

    final Podcast4764_Episode episode;


    EpisodeSeekBarListener2 (Podcast4764_Episode episode) {
        this.episode = episode;
    }


    public final void onProgressChanged (SeekBar seekBar, int progress,
        boolean fromTouch) {

        // Calls to setProgress from the progress task arrive with fromTouch false, so they never
        // seek the player or write the cache.
        if (fromTouch && episode.audioService != null) {
            boolean currentTrack = episode.playlist != null
                && episode.playlist.isSamePlaylist (episode.audioService.getPlaylist ())
                && episode.audioService.getTrackIndex () == episode.currentTrack;

            if (currentTrack) {
                episode.audioService.seekTo (progress);
            }

            episode.setCurrentTime (FormatUtils.formatMillis (progress));

            if (episode.audioCacheService != null) {
                String file = episode.getCurrentFile ();
                episode.audioCacheService.putInt (file, progress);
            }
        }
    }


    public final void onStartTrackingTouch (SeekBar seekBar) {
    }


    public final void onStopTrackingTouch (SeekBar seekBar) {
    }

}
