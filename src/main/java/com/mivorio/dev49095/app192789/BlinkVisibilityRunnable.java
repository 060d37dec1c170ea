package com.mivorio.dev49095.app192789;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable
{
	final Podcast4790_Episode episode;

	BlinkVisibilityRunnable(Podcast4790_Episode episode)
	{
		this.episode = episode;
	}

	/**
	 * Each run flips the visibility of the time text, so repeated posting makes it blink;
	 * serviceBindRequested holds the toggle.
	 */
	public void run()
	{
		if (episode.currentTimeText != null)
		{
			if (episode.serviceBindRequested)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else
			{
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}

			episode.serviceBindRequested = !episode.serviceBindRequested;
		}
	}
}
