/*
 * Runnable that copies the audio service position to a Podcast4792's progress bar and time label,
 * and reposts itself every second while playing.
 */
package com.mivorio.dev49095.app192789;

final class ProgressUpdateRunnable22 implements Runnable
{
	final Podcast4792 podcast;

	ProgressUpdateRunnable22(Podcast4792 podcast)
	{
		this.podcast = podcast;
	}

	public void run()
	{
		if (podcast.audioService != null)
		{
			if (podcast.progressBar != null)
			{
				int position = podcast.audioService.getPosition();
				// A position of -1 shows "0:00" as the time.
				if (position != -1)
				{
					podcast.progressBar.setProgress(position);

					String timeOut = podcast.formatMillis(position);
					podcast.showCurrentTime(timeOut);
				}
				else
				{
					podcast.progressBar.setProgress(position);
					podcast.showCurrentTime("0:00");
				}

				// keep ticking while we're playing
				if (podcast.audioService.isPlaying())
				{
					podcast.progressBar.postDelayed(podcast.updateRunnable, 1000L);
				}
			}
			else
			{
				podcast.resetMetadataRetries();
			}
		}
	}
}
