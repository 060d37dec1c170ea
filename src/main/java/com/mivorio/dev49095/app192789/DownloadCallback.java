package com.mivorio.dev49095.app192789;

/**
 * Passes the progress of one download to its FileDownloader. FileFetcher stops reading once
 * cancelled is set.
 */
final class DownloadCallback {

    final FileDownloader downloader;
    final String uri;
    volatile boolean cancelled;

    DownloadCallback(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    /**
     * totalBytes is -1 when the server gives no length.
     */
    void onProgress(long progressBytes, long totalBytes) {
        downloader.sendProgressBroadcast(uri, progressBytes, totalBytes);
    }
}
