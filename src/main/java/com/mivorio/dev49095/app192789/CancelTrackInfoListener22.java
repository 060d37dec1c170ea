package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class CancelTrackInfoListener22 implements DialogInterface.OnCancelListener
{
	final Podcast4792 podcast;

	CancelTrackInfoListener22(Podcast4792 podcast)
	{
		this.podcast = podcast;
	}

	/**
	 * Does nothing if no track info task exists. Otherwise it cancels the task with interruption
	 * allowed, then clears the item and the task and removes the progress dialog.
	 */
	public void onCancel(DialogInterface dialog)
	{
		if (podcast.trackInfoTask != null)
		{
			podcast.trackInfoTask.cancel(true);
			podcast.clearPendingItem();
			podcast.trackInfoTaskEnded();

			podcast.removeDialog(3);
		}
	}
}
