/*
 * Runnable that flips a Podcast4792's current-time view between visible and invisible on each run,
 * so posting it repeatedly makes the view blink.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class BlinkVisibilityRunnable2 implements Runnable
{
	final Podcast4792 podcast;

	BlinkVisibilityRunnable2(Podcast4792 podcast)
	{
		this.podcast = podcast;
	}

	/**
	 * Each run flips the time view's visibility; blinkVisible holds the toggle.
	 */
	public void run()
	{
		if (podcast.timeCurrentView != null)
		{
			if (podcast.blinkVisible)
			{
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			// If the view is null, the flag is left unchanged.
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}
}
