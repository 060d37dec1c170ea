package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status page, 7.html on the stream's server, into a StreamStatus.
 */
public final class RemoteTrackInfoTask extends AsyncTask<String, Integer, StreamStatus> implements TrackInfoTask
{
    private StatusCallback listener;

    public RemoteTrackInfoTask(StatusCallback listener)
    {
        this.listener = listener;
    }

    /**
     * Returns the empty status when the page cannot be read or is not a status line.
     */
    @Override
    protected StreamStatus doInBackground(final String... params)
    {
        try
        {
            final URL stream = new URL(params[0]);
            final HttpURLConnection connection = (HttpURLConnection) new URL(stream, "/7.html").openConnection();
            // A Shoutcast server sends the stream itself, not the page, to a client that is not a
            // browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try
            {
                final InputStream in = connection.getInputStream();
                final ByteArrayOutputStream body = new ByteArrayOutputStream();
                final byte[] buffer = new byte[1024];
                int count;
                while ((count = in.read(buffer)) != -1)
                {
                    body.write(buffer, 0, count);
                }
                in.close();
                return StreamStatus.parse(body.toString("UTF-8"));
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return StreamStatus.empty();
        }
    }

    @Override
    protected void onPostExecute(final StreamStatus status)
    {
        // A result that arrives after cancel is dropped.
        if (!isCancelled() && listener != null)
        {
            listener.onStatus(status);
        }
    }

    @Override
    protected void onCancelled()
    {
        this.listener = null;
    }
}
