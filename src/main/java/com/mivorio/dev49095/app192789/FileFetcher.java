/*
 * Streams an HTTP response body into a local file in 8 KB chunks. It checks the status and the
 * MIME type first, reports the running byte count to the callback, and stops when the callback's
 * cancelled flag is set. The class holds only the static download method.
 */
package com.mivorio.dev49095.app192789;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Fetches a URL over HTTP into a file.
 */
final class FileFetcher {

    private FileFetcher() {
    }

    /**
     * Throws IOException when the request fails, the status is not 200 or the MIME type is one of
     * unacceptableMimeTypes. A cancelled or failed download leaves no file behind.
     */
    static void download(String uri, File file, String acceptHeader, Collection<String> unacceptableMimeTypes, DownloadCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            // getResponseCode sends the request, so the Accept header has to be set before this
            // call.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + uri);
            }
            String contentType = connection.getContentType();
            // Parameters after ';' are dropped, so "audio/mpeg; charset=x" is compared as
            // "audio/mpeg". A missing header gives an empty type.
            String mimeType = contentType != null ? contentType.split(";")[0].trim() : "";
            if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType)) {
                throw new IOException("Unacceptable MIME type " + mimeType + ": " + uri);
            }
            // getContentLength returns -1 when the length is unknown, and that -1 is passed to
            // onProgress as the total.
            long totalBytes = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            boolean complete = false;
            try {
                byte[] buffer = new byte[8192];
                long progressBytes = 0;
                int count;
                // The flag is checked before each read, so a cancel takes effect within one
                // buffer.
                while (!callback.cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    progressBytes += count;
                    callback.onProgress(progressBytes, totalBytes);
                }
                // A loop ended by cancellation leaves complete false, and so does an exception
                // from read or write.
                complete = !callback.cancelled;
            } finally {
                out.close();
                in.close();
                // The partial file is deleted only after both streams are closed.
                if (!complete) {
                    file.delete();
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
