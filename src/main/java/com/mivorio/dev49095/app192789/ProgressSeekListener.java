package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

/**
 * OnSeekBarChangeListener for the track-position seek bar. On
 * user-originated changes the service seeks when it is playing this
 * track, the time indicator is updated, and the position is stored in
 * the cache.
 */
final class ProgressSeekListener
    implements SeekBar.OnSeekBarChangeListener
{

    ProgressSeekListener(Podcast4773_Episode podcast)
    {
        this.podcast = podcast;
    }

    /**
     * Only user drags act. setProgress calls from the progress updater arrive with fromUser false
     * and are ignored here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser && podcast.audioService != null)
        {
            boolean localPlaylist = podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
            boolean localTrack = localPlaylist && podcast.audioService.getTrackIndex() == podcast.trackIndex;
            // The service seeks only when it plays this screen's playlist at this trackIndex.
            // Otherwise the position is only shown and stored under getCurrentUrl().
            if (localTrack)
            {
                podcast.audioService.seekTo(progress);
            }
            podcast.setCurrentTimeText(FormatUtils.formatMillis(progress));
            if (podcast.audioCache != null)
            {
                podcast.audioCache.putInt(podcast.getCurrentUrl(), progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    private final Podcast4773_Episode podcast;
}
