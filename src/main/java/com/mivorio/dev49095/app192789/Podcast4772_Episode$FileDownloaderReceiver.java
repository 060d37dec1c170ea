/*
 * Relays file-downloader broadcasts about the current episode's URI to the episode screen. A
 * progress broadcast updates the status text and the progress bar; a cancel or error broadcast
 * sets the status, hides the bar and refreshes the download menu items. Broadcasts whose URI is
 * empty or names another file are ignored.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4772_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast4772_Episode episode;

	public Podcast4772_Episode$FileDownloaderReceiver(Podcast4772_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFile()))) {
				// Both counts default to 0. A total of 0 is treated as an unknown size: the text
				// then shows only the bytes received so far, and the bar is left untouched.
				final long bytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0);
				final long totalBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0);
				String message = null;
				if (totalBytes > 0) {
					message = "Downloading " + FormatUtils.formatSizeRange(bytes, totalBytes, episode.getString(R.string.progress_size_format_string));
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						// The long counts are converted to int for the ProgressBar. Example:
						// 3,000,000 of 10,000,000 bytes gives max 10,000,000 and progress
						// 3,000,000, and the bar stays visible.
						episode.downloadProgress.setMax(FormatUtils.toIntExact(totalBytes));
						episode.downloadProgress.setProgress(FormatUtils.toIntExact(bytes));
						// The bar is visible only while bytes received are fewer than the total,
						// so it disappears on the progress event where the two become equal.
						episode.downloadProgress.setVisibility((FormatUtils.toIntExact(bytes) < FormatUtils.toIntExact(totalBytes)) ? View.VISIBLE : View.GONE);
					}
				} else {
					// With an unknown total, only the received size is formatted, using the "%.1f
					// %s" pattern.
					message = "Downloading " + FormatUtils.formatSize(bytes, "%.1f %s");
				}
				episode.showStatus(message);
				episode.updateDownloadItems();
			}		
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFile()))) {
				episode.setStatus(CacheState.CANCELLED);
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}		
				episode.updateDownloadItems();
			}		
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFile()))) {
				final String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				// A missing or empty message falls back to the generic ERROR label.
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					episode.showStatus("Error: " + errorMessage);
				} else {
					episode.setStatus(CacheState.ERROR);
				}
				// The bar is looked up on first use and hidden because the download has stopped.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateDownloadItems();
			}
		}
	}
}
