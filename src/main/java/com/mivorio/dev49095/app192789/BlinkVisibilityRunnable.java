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
	 * blinkVisible holds the toggle.
	 */
	public void run()
	{
		if (episode.currentTimeText != null)
		{
			if (episode.blinkVisible)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else
			{
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}

			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
