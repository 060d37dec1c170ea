/*
 * Seek bar listener for a Podcast4790_Episode that acts only on user drags. It seeks the audio
 * service if it is on this episode's track, shows the new time and stores the position in the
 * cache.
 */
package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

//Listeners
final class EpisodeSeekBarListener7 implements SeekBar.OnSeekBarChangeListener
{
	final Podcast4790_Episode episode;

	EpisodeSeekBarListener7(Podcast4790_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Changes made by code, and drags while no audio service exists, are ignored.
		if (fromUser && episode.audioService != null)
		{
			boolean sameTrack = false;
			if (episode.playlist != null)
			{
				if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
				{
					int index = episode.audioService.getTrackIndex();
					if (index == episode.trackIndex)
					{
						sameTrack = true;
					}
				}
			}

			if (sameTrack)
			{
				episode.audioService.seekTo(progress);
			}

			// The label and the cached position still change when another track is playing.
			String timeOut = FormatUtils.formatMillis(progress);
			episode.showCurrentTime(timeOut);

			if (episode.cacheService != null)
			{
				// The progress, in milliseconds, is stored under the current file URL.
				episode.cacheService.putInt(episode.getCurrentFileUrl(), progress);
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
}
