/*
 * Reflects file-downloader progress, cancellation and errors on the episode screen. Each handled
 * broadcast is ignored unless its FROM_URI extra equals the URL of the shown track. Progress
 * writes a Downloading status with the byte counts and drives the download progress bar, while
 * cancellation and errors hide that bar. Each of the three handled actions ends by refreshing the
 * download menu items so they match the cache's state. DOWNLOADED, which the activity's filter
 * also registers, matches no branch here.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4768_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * Activity whose views this receiver updates; it is set once in the constructor.
     */
    final Podcast4768_Episode episode;

    public Podcast4768_Episode$FileDownloaderReceiver(Podcast4768_Episode podcast4768_Episode) {
        super();
        episode = podcast4768_Episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            // Null and empty URIs are rejected first, so broadcasts for other episodes or without
            // a URI change nothing.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                long progressBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0);
                // A total of zero or less means the size is unknown. Only the received bytes are
                // then shown, and the bar is left as it was.
                if (totalBytes > 0) {
                    // The range is formatted with the progress_size_format_string resource. The
                    // unknown-size branch below uses a fixed pattern with one decimal place.
                    episode.setStatusText("Downloading " + FormatUtils.formatSizeRange(progressBytes, totalBytes, episode.getString(R.string.progress_size_format_string)));
                    // The byte counts become ints because ProgressBar takes only int max and
                    // progress values.
                    int progress = FormatUtils.toIntExact(progressBytes);
                    int total = FormatUtils.toIntExact(totalBytes);
                    if (episode.downloadProgress == null)
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(total);
                        episode.downloadProgress.setProgress(progress);
                        // The bar shows only while bytes remain. At 500 of 1000 it is visible; at
                        // 1000 of 1000 it is hidden.
                        episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
                    }
                }
                else
                    episode.setStatusText("Downloading " + FormatUtils.formatSize(progressBytes, "%.1f %s"));
	            episode.refreshDownloadMenuItems();
            }
        }
        else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                episode.showStatus(CacheState.CANCELLED);
                // The bar is looked up lazily and kept in the activity field; findViewById can
                // still return null if the layout lacks it.
                if (episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                if (episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
	            episode.refreshDownloadMenuItems();
            }
        }
        else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                // A non-empty ERROR_MESSAGE is shown after an "Error: " prefix. Otherwise the
                // label of the ERROR state is used.
                if (message != null && message.length() > 0)
                    episode.setStatusText("Error: " + message);
                else
                    episode.showStatus(CacheState.ERROR);
	            // The bar is hidden on error just as on cancel, so a failed download leaves no
	            // partial progress on screen.
	            if (episode.downloadProgress == null)
	                episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
	            if (episode.downloadProgress != null)
	                episode.downloadProgress.setVisibility(View.GONE);
	            episode.refreshDownloadMenuItems();
            }
        }
    }
}
