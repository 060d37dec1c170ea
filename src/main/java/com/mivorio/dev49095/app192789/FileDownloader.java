/*
 * Runs downloads as an IntentService, where each start intent is queued and handled in turn by
 * onHandleIntent on one worker thread. onHandleIntent reads the source URI, target path and
 * options from extras and calls downloadFile. downloadFile resolves the target file and holds a
 * Wi-Fi lock while FileFetcher.download writes it, sending DOWNLOADING or ERROR broadcasts. A
 * CANCEL action is caught on the main thread in onStartCommand, which sets the shared flags. The
 * worker checks cancelled after the fetch returns to choose between CANCELLED and DOWNLOADED.
 */
package com.mivorio.dev49095.app192789;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Downloads a file to a path on its own worker thread, reporting progress, completion,
 * cancellation and errors by broadcast.
 */
public class FileDownloader extends IntentService {

    /**
     * Written by the worker thread and read by onStartCommand on the main thread; volatile makes
     * each write visible there.
     */
    private volatile String currentUri;
    private volatile boolean cancelled;
    /**
     * Callback of the running download, replaced for each fetch; setting its cancelled flag is how
     * onStartCommand and onDestroy reach the fetch in progress.
     */
    DownloadCallback progressCallback;

    @Override
    public void onDestroy() {
        // Destroying the service while a download runs flags it cancelled the same way an explicit
        // CANCEL does.
        cancelled = true;

        if (progressCallback != null) {
            progressCallback.cancelled = true;
        }

        super.onDestroy();
    }

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();

            if (action != null && action.equals("com.mivorio.dev49095.app192789.FileDownloader.action.CANCEL")) {
                String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
                // A CANCEL without a URI stops whatever is current; with one, only a non-empty URI
                // equal to the current download matches, so an empty string cancels nothing.
                if (uri == null || (uri.length() > 0 && uri.equals(currentUri))) {
                    cancelled = true;

                    if (progressCallback != null) {
                        progressCallback.cancelled = true;
                    }

                    sendCancelledBroadcast(currentUri);
                    stopSelf();
                }
            }
        }

        // The cancel intent is still passed on and queued, which is why onHandleIntent must skip
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onStartCommand has handled a cancel; the worker would take it for a download without a path.
        if ("com.mivorio.dev49095.app192789.FileDownloader.action.CANCEL".equals(intent.getAction()))
            return;

        currentUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
        String toPath = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev49095.app192789.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true; autoplay is read only after a successful download and is
        // just echoed in the DOWNLOADED broadcast.
        boolean overwrite = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.OVERWRITE", true);

        if (currentUri == null || toPath == null) {
            sendErrorBroadcast(currentUri, "Invalid Parameters");
            return;
        }

        File outFile = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);

        // Checked after the fetch returns: a cancel wins over a finished file, and a null outFile
        // means the error broadcast was already sent.
        if (cancelled) {
            sendCancelledBroadcast(currentUri);
        }
        else if (outFile != null) {
            boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
            sendDownloadedBroadcast(currentUri, outFile.getAbsolutePath(), autoPlay);
        }
    }

    private void sendDownloadedBroadcast(String downloadedUri, String path, boolean autoPlay) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", downloadedUri);
        i.putExtra("com.mivorio.dev49095.app192789.extra.TO_PATH", path);
        i.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", autoPlay);
        sendBroadcast(i);
    }

    /**
     * Package-private and not called in this class, so code elsewhere in the package can report
     * byte counts for a URI.
     */
    final void sendProgressBroadcast(String downloadUri, long progressBytes, long totalBytes) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", downloadUri);
        i.putExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", progressBytes);
        i.putExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", totalBytes);
        sendBroadcast(i);
    }

    private void sendErrorBroadcast(String downloadUri, String errorMessage) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", downloadUri);
        i.putExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE", errorMessage);
        sendBroadcast(i);
    }
    
    private void sendCancelledBroadcast(String downloadUri) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
        i.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", downloadUri);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(i);
    }

    private File downloadFile(String downloadUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
        if (downloadUri == null || toPath == null)
            return null;

        File fileToPath = new File(toPath);
        // A directory target gets a file name guessed from the URI, e.g. a URI ending in /a.mp3
        // with target directory /d gives /d/a.mp3.
        if (fileToPath.isDirectory()) {
            String fileName = URLUtil.guessFileName(downloadUri, null, null);
            if (fileName == null)
                throw new IllegalArgumentException("Could not determine filename.");

            fileToPath = new File(fileToPath, fileName);
        }

        // With overwrite off, an existing file is returned untouched, and the caller still reports
        // it as DOWNLOADED.
        if (!overwrite && fileToPath.exists()) {
            return fileToPath;
        }

        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                // Not reference counted, so the single release in finally frees it however acquire
                // went; isHeld guards the case where acquire threw.
                wifiLock.setReferenceCounted(false);
                // May throw UnsupportedOperationException
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            final String outPath = fileToPath.getAbsolutePath();

            sendDownloadingBroadcast(downloadUri, outPath);

            // A new callback for each download, stored in the field so that a cancel arriving on
            // the main thread can flag it.
            progressCallback = new DownloadCallback(this, downloadUri);
            FileFetcher.download(downloadUri, fileToPath, acceptHeader, unacceptableMimeTypes, progressCallback);
        }
        catch (IOException e) {
            e.printStackTrace();
            sendErrorBroadcast(downloadUri, e.getMessage());
            return null;
        }
        finally {
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        return fileToPath;
    }

    private void sendDownloadingBroadcast(String downloadUri, String outPath) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADING");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", downloadUri);
        i.putExtra("com.mivorio.dev49095.app192789.extra.TO_PATH", outPath);
        sendBroadcast(i);
    }
}
