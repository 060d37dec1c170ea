/*
 * Runnable for a Podcast4792 that shows track info built only from the AudioItem, without any
 * extra metadata. It closes dialog 3, ends the track info task, clears the pending item and opens
 * dialog 2.
 */
package com.mivorio.dev49095.app192789;

final class AssetErrorRunnable implements Runnable
{
	final Podcast4792 podcast;
	final AudioItem item;

	AssetErrorRunnable(Podcast4792 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	public void run()
	{
		podcast.removeDialog(3);

		podcast.trackInfoTaskEnded();
		podcast.clearPendingItem();

		// The title and description come from the item, and every other field is blanked so no
		// text from an earlier item remains.
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.resetTrackInfoScroll();

		podcast.showingTrackInfo = true;
		podcast.showDialog(2);

		String module = "AssetFileDescriptor";
		Analytics.trackEvent("Podcast", "Show Track Info", "Error (" + module + ")");
	}
}
