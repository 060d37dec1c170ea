/*
 * Callback that shows track info for a Podcast4792 once media metadata has loaded. It closes
 * dialog 3, fills in title, description and, when present, artist, album and year, then opens
 * dialog 2 and logs the event.
 */
package com.mivorio.dev49095.app192789;

final class MetadataCallback3 implements MetadataListener2
{
	final Podcast4792 podcast;
	final AudioItem item;

	MetadataCallback3(Podcast4792 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(TrackMetadata mediaMetadata)
	{
		podcast.removeDialog(3);

		podcast.trackInfoTaskEnded();

		podcast.trackInfoTitle = item.getTitle();

		if (mediaMetadata != null)
		{
			podcast.trackInfoArtist = mediaMetadata.getArtist();
			podcast.trackInfoAlbum = mediaMetadata.getAlbum();
			podcast.trackInfoYear = mediaMetadata.getYear();
		}
		else
		{
			// With null metadata, these fields are blanked so no value from an earlier item
			// remains.
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}

		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.resetTrackInfoScroll();
		podcast.showingTrackInfo = true;

		// The pending item is cleared before dialog 2 opens.
		podcast.clearPendingItem();
		podcast.showDialog(2);

		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
