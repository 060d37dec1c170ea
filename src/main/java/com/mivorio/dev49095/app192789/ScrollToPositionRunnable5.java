/*
 * Runnable that scrolls a ScrollView back to the Podcast4790's saved trackInfoScrollY, with
 * horizontal offset 0.
 */
package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable
{
	final Podcast4790 podcast;
	final ScrollView scrollView;

	ScrollToPositionRunnable5(Podcast4790 podcast, ScrollView scrollView)
	{
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	public void run()
	{
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
