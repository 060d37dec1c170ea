/*
 * Shows download progress for the track on the episode screen, using broadcasts from the file
 * downloader. Each handled action reads FROM_URI and acts only when it matches the episode's
 * current path. PROGRESS writes a size text and fills the progress bar, while CANCELLED and ERROR
 * set the status and hide the bar. Each of these branches ends by refreshing the cache menu items
 * through updateCacheMenu.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Broadcast receiver used to update the download details shown on the screen.
 */
public class Podcast4894_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * The activity whose status text, progress bar and menu items are updated; it is set once in
	 * the constructor.
	 */
	final Podcast4894_Episode episode;

	public Podcast4894_Episode$FileDownloaderReceiver(Podcast4894_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			// A missing or empty URI is rejected before the comparison, so it never matches the
			// shown track.
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					long progressBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0);
					// A total of 0 is what a missing TOTAL_BYTES extra yields; then only the bytes
					// received so far are shown and the bar is left unchanged.
					if (totalBytes > 0) {
						// The received and total byte counts are formatted together with the
						// progress_size_format_string resource.
						String progressText = FormatUtils.formatSizeRange(progressBytes, totalBytes, episode.getString(R.string.progress_size_format_string));
						episode.setStatusMessage("Downloading " + progressText);

						// ProgressBar takes int values, so both byte counts pass through
						// toIntExact before setMax and setProgress.
						int progress = FormatUtils.toIntExact(progressBytes);
						int total = FormatUtils.toIntExact(totalBytes);

						if (episode.downloadProgress == null) {
							episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
						}
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(total);
							episode.downloadProgress.setProgress(progress);
							// The bar hides once progress reaches the total: 5,000,000 of
							// 5,000,000 bytes gives GONE, while 2,500,000 of 5,000,000 shows it
							// half full.
							episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
						}
					} else {
						String size = FormatUtils.formatSize(progressBytes, "%.1f %s");
						episode.setStatusMessage("Downloading " + size);
					}
					// Download progress can change which download items should show, so the menu
					// is rechecked on every progress broadcast.
					episode.updateCacheMenu();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					// The bar is hidden because no further progress will arrive for this download.
					episode.setStatus(CacheState.CANCELLED);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateCacheMenu();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
					// A non-empty message from the downloader is shown after "Error: "; otherwise
					// the generic ERROR label is used.
					if (message != null && message.length() > 0) {
						episode.setStatusMessage("Error: " + message);
					} else {
						episode.setStatus(CacheState.ERROR);
					}
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						// The bar is hidden on error in the same way as on cancel.
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateCacheMenu();
				}
			}
		}
	}
}
