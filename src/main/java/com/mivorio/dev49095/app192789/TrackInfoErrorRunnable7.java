/*
 * Runnable that closes dialog 3 on a Podcast4790 and shows a long toast saying track info could
 * not be loaded.
 */
package com.mivorio.dev49095.app192789;

import android.widget.Toast;

final class TrackInfoErrorRunnable7 implements Runnable
{
	final Podcast4790 podcast;

	TrackInfoErrorRunnable7(Podcast4790 podcast)
	{
		this.podcast = podcast;
	}

	public void run()
	{
		podcast.removeDialog(3);
		Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}
