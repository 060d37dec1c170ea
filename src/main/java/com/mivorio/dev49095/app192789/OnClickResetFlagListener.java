/*
 * Dialog button listener that sets showingTrackInfo to false on a Podcast4790 whichever button is
 * pressed, since which is ignored.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class OnClickResetFlagListener implements DialogInterface.OnClickListener
{
	final Podcast4790 podcast;

	OnClickResetFlagListener(Podcast4790 podcast)
	{
		this.podcast = podcast;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		podcast.showingTrackInfo = false;
	}
}
