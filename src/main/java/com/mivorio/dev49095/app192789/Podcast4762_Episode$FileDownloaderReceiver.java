/*
 * Turns file-downloader broadcasts for the shown episode into status text and progress-bar updates
 * on the owning Podcast4762_Episode. Each handled action first checks that its FROM_URI extra
 * equals the episode's current URL. The progress bar field is shared with the audio-cache
 * receiver, which also hides it when a download completes. Every handled case ends by refreshing
 * the episode's download menu items.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4762_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast4762_Episode episode;

	public Podcast4762_Episode$FileDownloaderReceiver(Podcast4762_Episode podcast) {
		this.episode = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				long progressBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0);
				// A total of 0, which is also the default when the extra is missing, is treated as
				// unknown length. Only the received size is shown then, and the bar is left
				// untouched.
				if (totalBytes > 0) {
					episode.setStatusText("Downloading " + FormatUtils.formatSizeRange(progressBytes, totalBytes, episode.getString(R.string.progress_size_format_string)));

					// ProgressBar works with int values, so both byte counts go through
					// FormatUtils.toIntExact before setMax and setProgress.
					int progress32 = FormatUtils.toIntExact(progressBytes);
					int total32 = FormatUtils.toIntExact(totalBytes);

					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(total32);
						episode.downloadProgress.setProgress(progress32);

						// Example: 5,000,000 of 5,000,000 bytes counts as complete and hides the
						// bar, while 1,000,000 of 5,000,000 keeps it visible.
						boolean complete = (progress32 >= total32);
						episode.downloadProgress.setVisibility(complete ? View.GONE : View.VISIBLE);
					}
				} else {
					episode.setStatusText("Downloading " + FormatUtils.formatSize(progressBytes, "%.1f %s"));
                }

				episode.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				// A cancel sets the status label, hides the bar and refreshes the menu items from
				// the cache state.
				episode.updateStatus(CacheState.CANCELLED);

                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				// This follows the same rule as the cache receiver. A non-empty message is shown
				// after "Error: ", otherwise the ERROR label is used, and the bar is hidden in
				// both cases.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText("Error: " + errorMessage);
				} else {
					episode.updateStatus(CacheState.ERROR);
                }

                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

        		episode.updateDownloadMenuItems();
			}
        }
    }
}
