/*
 * Turns file-downloader broadcasts for the episode's current URL into on-screen feedback. While
 * bytes arrive it shows progress text and a progress bar; on cancel or error it hides the bar and
 * sets a status. Each handled branch first compares FROM_URI with the current URL and ends with
 * refreshMenuItems, so the download, cancel and delete items follow the new state. The progress
 * bar is looked up lazily and kept in the episode's downloadProgress field, which the cache
 * receiver also uses and hides.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4766_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast4766_Episode episode;

    public Podcast4766_Episode$FileDownloaderReceiver(Podcast4766_Episode episode) {
        super();

        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String uriStr = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (uriStr != null && uriStr.length() > 0 && uriStr.equals(episode.getCurrentUrl())) {

                // Both byte counts read as 0 when absent; a total of 0 or less is treated as an
                // unknown size.
                final long downloaded = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0),
                        size = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0);
                // A known size shows a downloaded-of-total range, formatted with the
                // progress_size_format_string resource, and drives the bar.
                if (size > 0) {
                    episode.showStatus("Downloading " + FormatUtils.formatSizeRange(
                            downloaded, size, episode.getString(R.string.progress_size_format_string)));

                    // ProgressBar takes ints, so the byte counts are narrowed through
                    // FormatUtils.toIntExact.
                    final int position = FormatUtils.toIntExact(downloaded),
                            total = FormatUtils.toIntExact(size);

                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(total);
                        episode.downloadProgress.setProgress(position);
                        // The bar is scaled in bytes. For 5000000 of 20000000 the max becomes
                        // 20000000, the progress 5000000 and the bar stays visible. Once progress
                        // reaches the total the bar is hidden.
                        episode.downloadProgress.setVisibility(position < total ? View.VISIBLE : View.GONE);
                    }
                } else {
                    // With an unknown size only the downloaded amount is shown, to one decimal
                    // with a unit, and the bar is left as it was.
                    episode.showStatus("Downloading " + FormatUtils.formatSize(downloaded, "%.1f %s"));
                }

                episode.refreshMenuItems();
            }
        } else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uriStr = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (uriStr != null && uriStr.length() > 0 && uriStr.equals(episode.getCurrentUrl())) {
                // Cancelling sets the CANCELLED label and hides the bar, so a stale partial bar
                // does not remain.
                Podcast4766_Episode.updateStatus(episode, CacheState.CANCELLED);

                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.refreshMenuItems();
            }
        } else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action)) {
            String uriStr = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (uriStr != null && uriStr.length() > 0 && uriStr.equals(episode.getCurrentUrl())) {
                // A non-empty message is shown after "Error: "; otherwise the ERROR state's label
                // is used.
                String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    episode.showStatus("Error: " + message);
                } else {
                    Podcast4766_Episode.updateStatus(episode, CacheState.ERROR);
                }

                // The bar is hidden whether or not a message came with the error.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.refreshMenuItems();
            }
        }
    }
}
