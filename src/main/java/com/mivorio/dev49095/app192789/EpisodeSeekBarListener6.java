/*
 * Applies seek bar changes on the episode screen: it seeks the audio service, shows the new time
 * and saves the position in the cache under the current file.
 */
package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

final class EpisodeSeekBarListener6 implements SeekBar.OnSeekBarChangeListener
{
    final Podcast4772_Episode episode;

    EpisodeSeekBarListener6(Podcast4772_Episode episode)
    {
        super();
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean flag)
    {
        // The flag is Android's fromUser argument, so programmatic setProgress calls are ignored
        // here.
        if(flag && episode.audioService != null)
        {
            boolean sameTrack = false;
            if(episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                    && episode.audioService.getTrackIndex() == episode.currentTrack)
                sameTrack = true;
            if(sameTrack)
                episode.audioService.seekTo(i);
            // The time text and saved position update even when the service is on another track;
            // only the seek needs the same track.
            episode.setCurrentTime(FormatUtils.formatMillis(i));
            if(episode.audioCacheService != null)
                episode.audioCacheService.putInt(episode.getCurrentFile(), i);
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
