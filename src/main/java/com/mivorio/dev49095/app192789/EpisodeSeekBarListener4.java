/*
 * Seek bar listener for the episode screen. User drags seek the playback service when it is on
 * this track, update the time label and store the position in the cache under the current file
 * URL.
 */
package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

final class EpisodeSeekBarListener4 implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Podcast4770_Episode episode;

    EpisodeSeekBarListener4(Podcast4770_Episode episode)
    {
        super();
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress set in code, as the progress updater does, arrives with fromUser false and is
        // ignored, so those updates do not feed back into seekTo.
        if (fromUser && episode.audioService != null)
        {
            boolean isCurrentTrack;
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack)
                isCurrentTrack = true;
            else
                isCurrentTrack = false;
            // Seeking happens only on the service's current track of the same playlist. Otherwise
            // the dragged position is still shown and saved for later.
            if (isCurrentTrack)
                episode.audioService.seekTo(progress);
            episode.setCurrentTimeText(FormatUtils.formatTime(progress));
            if (episode.audioCacheService != null)
            {
                String url = episode.getCurrentFileUrl();
                episode.audioCacheService.putInt(url, progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

}
