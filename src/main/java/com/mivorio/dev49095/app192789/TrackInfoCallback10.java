/*
 * Callback that builds track info for a Podcast4792 stream from a StreamStatus. It closes dialog 3
 * and sets the title and a multi-line text with online state, listener counts and bitrate. It
 * blanks artist, album and year, then opens dialog 2 and logs the event.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoCallback10 implements StatusCallback
{
	final Podcast4792 podcast;
	final AudioItem item;

	TrackInfoCallback10(Podcast4792 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void onStatus(StreamStatus streamStatus)
	{
		podcast.removeDialog(3);

		podcast.trackInfoTaskEnded();

		// A null status, or the instance returned by StreamStatus.empty(), gives just the item
		// title and no status text.
		if (streamStatus != null && streamStatus != StreamStatus.empty())
		{
			String newLine = System.getProperty("line.separator");
			StringBuilder sb = new StringBuilder();

			// A non-empty song title goes below the item title after a blank line, for example
			// "Show", an empty line, then "Song".
			if (streamStatus.getSongTitle().length() > 0)
			{
				podcast.trackInfoTitle = item.getTitle() + newLine + newLine + streamStatus.getSongTitle();
			}
			else
			{
				podcast.trackInfoTitle = item.getTitle();
			}

			// Any status other than 0 is shown as online.
			if (streamStatus.getStatus() != 0)
			{
				sb.append("Status: online");
			}
			else
			{
				sb.append("Status: offline");
			}

			sb.append(newLine);
			// For example, 12 current and 9 unique listeners give the line "Current Listeners: 12
			// (9 unique)".
			sb.append("Current Listeners: ").append(streamStatus.getCurrentListeners());
			sb.append(" (");
			sb.append(streamStatus.getUniqueListeners()).append(" unique)").append(newLine);

			sb.append("Peak Listeners: ").append(streamStatus.getPeakListeners()).append(newLine);
			sb.append("Max Listeners: ").append(streamStatus.getMaxListeners()).append(newLine);

			sb.append("Bitrate: ").append(streamStatus.getBitrate());

			podcast.trackInfoShoutcast = sb.toString();

		}
		else
		{
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}

		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.resetTrackInfoScroll();
		podcast.showingTrackInfo = true;

		podcast.clearPendingItem();
		podcast.showDialog(2);

		Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
	}
}
