package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

/**
 * Handles changes to the seek bar.
 *
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Podcast4760_Episode episode;

    SeekBarListener(Podcast4760_Episode episode)
    {
        this.episode = episode;
    }

    /*
    * Called when the progress level has changed, either by the user or
    * programmatically.
    */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Programmatic setProgress calls are ignored here, so they neither seek nor save a
        // position.
        if (fromUser && episode.audioService != null)
        {
            // Only update the seek if we are playing the same channel.
            boolean isPlaying = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.trackIndex;
            // Seeks only when the service is playing this track. Otherwise the new position is
            // only displayed and saved.
            if (isPlaying)
            {
                // User has changed the slider to a location other than it was.
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTimeText(FormatUtils.formatMillis(progress));
            // The position is stored under the current file's key whether or not a seek happened.
            if (episode.audioCacheService != null)
            {
                // Save the played position.
                episode.audioCacheService.putInt(episode.getCurrentFile(), progress);
            }
        }
    }

    /**
     * Touch start and stop need no handling, because all the work happens in onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
