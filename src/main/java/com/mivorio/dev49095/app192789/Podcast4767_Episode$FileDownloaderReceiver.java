/*
 * Shows file-downloader progress, cancellation and errors on the episode screen for the track it
 * currently displays. Each handled branch compares the FROM_URI extra with the episode's
 * getCurrentFileUrl and returns on a mismatch. It then updates the status text, the download
 * progress bar (looked up on first use and kept on the episode) and the download menu.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Handle broadcast events here.
 */
public class Podcast4767_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * The activity whose status text, progress bar and menus the branches update.
     */
    final Podcast4767_Episode episode;

    public Podcast4767_Episode$FileDownloaderReceiver(Podcast4767_Episode episode) {
        this.episode = episode;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
			if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action)) {
        String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
				// A missing or empty URI skips the branch; a URI for another track returns before
				// anything changes.
				if (fromUri != null && fromUri.length() > 0) {
					if (!fromUri.equals(this.episode.getCurrentFileUrl())) {
						return;
					}

					long downloadBytes  = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0);
					
					// With a known total, the status shows the downloaded size against the total
					// and the bar is sized in bytes. With a total of 0 (unknown), only the
					// downloaded size is shown and the bar is left as it was.
					if (totalBytes > 0) {
            this.episode.setStatusMessage("Downloading " + FormatUtils.formatSizeRange(
						downloadBytes,
						totalBytes,
						this.episode.getString(R.string.progress_size_format_string)));
					
						// The byte counts are narrowed to int because ProgressBar's max and
						// progress are ints.
						int progress = FormatUtils.toIntExact(downloadBytes);
						int total = FormatUtils.toIntExact(totalBytes);

						if (this.episode.downloadProgress == null) {
							this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
						}
						
						if (this.episode.downloadProgress != null) {
							this.episode.downloadProgress.setMax(total);
							this.episode.downloadProgress.setProgress(progress);
              // The bar stays visible while progress is below the total and hides once it reaches
              // it; for example, 5000000 of 5000000 bytes hides it.
              this.episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
						}
					}
					else {
            this.episode.setStatusMessage("Downloading " + FormatUtils.formatSize(
								downloadBytes,
						"%.1f %s"));
					}
					
					// The menu is refreshed on every progress broadcast, so download and cancel
					// visibility follow the cache state while the download runs.
					this.episode.refreshDownloadMenu();
				}
			}
			else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action)) {
        String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (!fromUri.equals(this.episode.getCurrentFileUrl())) {
						return;
					}

          // Cancelling shows the CANCELLED label and hides the bar, which is looked up the same
          // lazy way as in the progress branch.
          this.episode.updateStatusText(CacheState.CANCELLED);
					
					if (this.episode.downloadProgress == null) {
						this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
					}
					if (this.episode.downloadProgress != null) {
            this.episode.downloadProgress.setVisibility(View.GONE);
					}

					this.episode.refreshDownloadMenu();
				}
			}
			else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action)) {
        String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (!fromUri.equals(this.episode.getCurrentFileUrl())) {
						return;
					}

          // A non-empty error text is shown after "Error: "; otherwise the ERROR state label is
          // used. In both cases the bar is hidden and the menu refreshed.
          String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
            this.episode.setStatusMessage("Error: " + message);
					}
					else {
            this.episode.updateStatusText(CacheState.ERROR);
					}

					if (this.episode.downloadProgress == null) {
						this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
					}
					if (this.episode.downloadProgress != null) {
            this.episode.downloadProgress.setVisibility(View.GONE);
					}

					this.episode.refreshDownloadMenu();
				}
			}
    }

}
