/*
 * Runnable that keeps a Podcast4790_Episode's seek bar and time label in step with the audio
 * service while it is playing or paused.
 */
package com.mivorio.dev49095.app192789;

//Handlers
final class ProgressUpdateRunnable4 implements Runnable
{
	final Podcast4790_Episode episode;

	ProgressUpdateRunnable4(Podcast4790_Episode episode)
	{
		this.episode = episode;
	}

	public void run()
	{
		if (episode.seekBar != null && episode.audioService != null)
		{
			if (episode.audioService.isPlaying() || episode.audioService.isPaused())
			{
				// Only this episode's track moves the bar: the service must hold the same
				// playlist, and its track index must equal trackIndex.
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
					int position = episode.audioService.getPosition();
					// A position of zero or less shows as 0 and "0:00".
					if (position > 0)
					{
						episode.seekBar.setProgress(position);
						String timeOut = FormatUtils.formatMillis(position);
						episode.showCurrentTime(timeOut);
					}
					else
					{
						episode.seekBar.setProgress(0);
						episode.showCurrentTime("0:00");
					}
				}

				// keep ticking while we're playing
				if (episode.audioService.isPlaying())
				{
					episode.seekBar.postDelayed(episode.progressTicker, 1000L);
				}
			}
		}
	}
}
