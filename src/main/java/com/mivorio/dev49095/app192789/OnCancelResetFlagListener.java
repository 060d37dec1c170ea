/*
 * Dialog cancel listener that sets showingTrackInfo to false on a Podcast4790, so the track info
 * no longer counts as shown.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class OnCancelResetFlagListener implements DialogInterface.OnCancelListener
{
	final Podcast4790 podcast;

	OnCancelResetFlagListener(Podcast4790 podcast)
	{
		this.podcast = podcast;
	}

	public void onCancel(DialogInterface dialog)
	{
		podcast.showingTrackInfo = false;
	}
}
