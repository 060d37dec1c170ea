/*
 * Dialog button listener that sets showingTrackInfo to false on a Podcast4792 whichever button is
 * pressed, since which is ignored.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class OnClickResetFlagListener2 implements DialogInterface.OnClickListener
{
	final Podcast4792 podcast;

	OnClickResetFlagListener2(Podcast4792 podcast)
	{
		this.podcast = podcast;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		podcast.showingTrackInfo = false;
	}
}
