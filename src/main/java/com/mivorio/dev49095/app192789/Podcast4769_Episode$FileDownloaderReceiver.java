/*
 * Shows the downloader's progress, cancellation and error broadcasts on the episode screen, and
 * only for the episode's current file. Progress updates the status text, the download progress bar
 * and the download menu. Cancel and error hide the bar and refresh the menu. Byte counts arrive as
 * longs and are narrowed to int for the ProgressBar.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4769_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * Screen whose views and menu these branches update.
     */
    final Podcast4769_Episode episode;

    public Podcast4769_Episode$FileDownloaderReceiver(Podcast4769_Episode podcast4769_Episode) {
        super();
        episode = podcast4769_Episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String path = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (path != null && path.length() > 0) {
				if (path.equals(episode.getCurrentFile())) {
					long progress = intent.getLongExtra(
							"com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0);
					long max = intent.getLongExtra(
							"com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0);
					// A total of 0, which is also the default when TOTAL_BYTES is missing, means
					// the size is unknown; only the received amount is shown, and the bar is left
					// as it was.
					if (max > 0) {
						String progressSize =
							FormatUtils.formatSizeRange(progress, max,
								episode.getString(R.string.progress_size_format_string));
						// ProgressBar works in ints, so both counts are narrowed; for example
						// 5000000 of 20000000 bytes gives setMax(20000000) and
						// setProgress(5000000).
						int iProgress = FormatUtils.toIntExact(progress);
						int iMax = FormatUtils.toIntExact(max);
						episode.setStatusText("Downloading " + progressSize);
						if (episode.downloadProgress == null) {
							episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
						}
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(iMax);
							episode.downloadProgress.setProgress(iProgress);
							// The bar hides itself once progress reaches the total, so the final
							// progress broadcast removes it without needing a separate completion
							// action.
							episode.downloadProgress.setVisibility( iProgress < iMax ?
								View.VISIBLE : View.GONE);
						}
					} else {
						episode.setStatusText("Downloading " +
							FormatUtils.formatSize(progress, "%.1f %s"));
					}
					// Refreshing on each update lets the download and cancel items follow the
					// cache state while the transfer runs.
					episode.updateDownloadMenu();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String path = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (path != null && path.length() > 0) {
				if (path.equals(episode.getCurrentFile())) {
					episode.setStatus(CacheState.CANCELLED);
					// Same lazy lookup as in the progress branch, so the bar is still hidden when
					// no progress broadcast arrived first.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateDownloadMenu();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action)) {
			String path = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (path != null && path.length() > 0) {
				if (path.equals(episode.getCurrentFile())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
					// A non-empty message is shown after "Error: "; otherwise setStatus shows the
					// generic ERROR label.
					if (errorMessage != null && errorMessage.length() > 0) {
						episode.setStatusText("Error: " + errorMessage);
					} else {
						episode.setStatus(CacheState.ERROR);
					}
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateDownloadMenu();
				}
			}
        }
    }
}
