/*
 * Listens for the file downloader's broadcasts and shows download progress, cancellation and
 * errors for the episode on screen. Each handled action carries a FROM_URI extra, and only one
 * equal to the episode's current file is acted on. Progress goes to the status text and the
 * progress bar. Every matching event refreshes the cache menu items so that download, cancel and
 * delete follow the download's state. The episode registers this receiver in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4764_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast4764_Episode episode;

    public Podcast4764_Episode$FileDownloaderReceiver(final Podcast4764_Episode episode) {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive (final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action)) {
            final String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            // A null or empty URI never matches, so broadcasts without a source, or arriving while
            // there is no playlist, are ignored.
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
                final long bytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0L);
                final long totalBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0L);
                // With a known total, the text shows the range through the
                // progress_size_format_string resource and the bar gets both values; e.g.
                // 2,500,000 of 10,000,000 bytes fills a quarter of the bar. A total of 0 or less
                // shows only the byte count with one decimal and leaves the bar as it was.
                if (totalBytes > 0) {
                    episode.setStatusText("Downloading " + FormatUtils.formatSizeRange(bytes, totalBytes, episode.getString(R.string.progress_size_format_string)));
                    // updateDownloadProgress hides the bar once the byte count reaches the total.
                    episode.updateDownloadProgress(FormatUtils.toIntExact(bytes), FormatUtils.toIntExact(totalBytes));
                } else {
                    episode.setStatusText("Downloading " + FormatUtils.formatSize(bytes, "%.1f %s"));
                }
                episode.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
                episode.setStatus(CacheState.CANCELLED);
                // A cancelled download leaves no progress bar, and the menu offers download again
                // if the cache now allows it.
                episode.hideDownloadProgress();
                episode.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action)) {
            final String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
                final String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                // Same message rule as the cache receiver: a non-empty message is shown after
                // "Error: ", otherwise the ERROR label.
                if (message != null && message.length() > 0) {
                    episode.setStatusText("Error: " + message);
                } else {
                    episode.setStatus(CacheState.ERROR);
                }
                // The bar is hidden on error as on cancel, and the menu refresh runs after it so
                // the menu sees the cache's new state.
                episode.hideDownloadProgress();
                episode.updateCacheMenuItems();
            }
        }
    }
}
