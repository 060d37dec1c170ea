/*
 * Shows download progress for the episode's displayed track. PROGRESS broadcasts update the status
 * text and the download progress bar, while CANCELLED and ERROR hide the bar and set the matching
 * status. Each branch first requires a non-empty FROM_URI equal to the episode's current file URL,
 * and each ends by asking the episode to update its download, cancel and delete menu items.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4770_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast4770_Episode episode;
	
	public Podcast4770_Episode$FileDownloaderReceiver(Podcast4770_Episode episode) {
		super();
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action)) {
			final String fileUrl = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileUrl != null && fileUrl.length() > 0) {
				if (fileUrl.equals(episode.getCurrentFileUrl())) {
					final long progressBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0);
					final long totalBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0);
					// A known total above 0 shows "progress of total" through the resource format
					// and drives the bar; a total of 0 shows only the bytes received so far and
					// leaves the bar untouched.
					if (totalBytes > 0) {
						episode.setStatusMessage("Downloading " + FormatUtils.formatSizeRange(progressBytes, totalBytes, episode.getString(R.string.progress_size_format_string))); //$NON-NLS-1$
						// ProgressBar takes int values, so both byte counts are converted with
						// FormatUtils.toIntExact first.
						final int progress = FormatUtils.toIntExact(progressBytes);
						final int total = FormatUtils.toIntExact(totalBytes);
						// The bar view is looked up once and then kept on the episode, where the
						// other receivers reuse it.
						if (episode.downloadProgress == null)
							episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(total);
							episode.downloadProgress.setProgress(progress);
							// The bar stays visible until progress reaches the total: 5,000,000 of
							// 10,000,000 bytes shows it half full, and 10,000,000 of 10,000,000
							// hides it.
							episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
						}
					} else
						episode.setStatusMessage("Downloading " + FormatUtils.formatSize(progressBytes, "%.1f %s")); //$NON-NLS-1$
				
					// Update menu
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String fileUrl = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileUrl != null && fileUrl.length() > 0) {
				if (fileUrl.equals(episode.getCurrentFileUrl())) {
					episode.setStatusText(CacheState.CANCELLED);
					
					// Hide progress
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					// Cancelling hides the bar at whatever progress it had reached.
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(View.GONE);
					
					// Update menu
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action)) {
			final String fileUrl = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileUrl != null && fileUrl.length() > 0) {
				if (fileUrl.equals(episode.getCurrentFileUrl())) {
					final String errorMsg = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
					// A non-empty ERROR_MESSAGE is shown after "Error: "; otherwise the generic
					// ERROR label is used.
					if (errorMsg != null && errorMsg.length() > 0)
						episode.setStatusMessage("Error: " + errorMsg); //$NON-NLS-1$
					else
						episode.setStatusText(CacheState.ERROR);
					
					// Hide progress
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(View.GONE);
					
					// Update menu
					episode.updateMenuItems();
				}
			}
		}
	}
}
