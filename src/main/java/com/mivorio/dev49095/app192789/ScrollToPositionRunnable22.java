/*
 * Runnable that scrolls a ScrollView back to the Podcast4792's saved vertical scrollPosition, with
 * horizontal offset 0.
 */
package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

final class ScrollToPositionRunnable22 implements Runnable
{
	final Podcast4792 podcast;
	final ScrollView scrollView;

	ScrollToPositionRunnable22(Podcast4792 podcast, ScrollView scrollView)
	{
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	public void run()
	{
		scrollView.scrollTo(0, podcast.scrollPosition);
	}
}
