/*
 * Provides URL and connectivity helpers. resolveUrl turns a possibly relative reference into an
 * absolute URL, isOnMeteredNetwork classifies the active connection, and isUrlReachable probes a
 * URL with an HTTP HEAD request. The helpers share no state, and the two URL helpers report
 * failure as an empty string or false after printing the stack trace.
 */
package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetworkUtils
{
	public static String resolveUrl(final String url, final String baseUrl)
	{
		String result = "";
		if (url != null)
		{
			// Absolute http, https or rtsp references, matched case-insensitively, are returned
			// unchanged and are not validated.
			if (url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5))
					|| url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6))
					|| url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5)))
			{
				result = url;
			}
			else
			{
				try
				{
					// Any other reference is resolved against baseUrl by java.net.URI rules, so a
					// bare file name replaces the last path segment of the base. A result that
					// URLUtil rejects becomes "", and a null url returns "" at once.
					final URI uri = new URI(baseUrl).resolve(new URI(url));
					if (uri != null)
					{
						result = uri.toString();
						if (!URLUtil.isValidUrl(result))
							result = "";
					}
				}
				catch (URISyntaxException ex)
				{
					ex.printStackTrace();
					result = "";
				}
			}

		}
		return result;
	}



    public static boolean isOnMeteredNetwork(final Context context)
    {
        final NetworkInfo info = getActiveNetworkInfo(context);
        // Ethernet or Wi-Fi without roaming counts as unmetered and returns false. Any other
        // connected network, Wi-Fi while roaming included, returns true, and no active network
        // returns false.
        final boolean unmetered = info != null && !info.isRoaming()
                && (info.getType() == ConnectivityManager.TYPE_ETHERNET
                || info.getType() == ConnectivityManager.TYPE_WIFI);
        if (!unmetered)
        {
            final NetworkInfo activeInfo = getActiveNetworkInfo(context);
            return activeInfo != null && activeInfo.isConnected();
        }
        return false;
    }

    private static NetworkInfo getActiveNetworkInfo(final Context context)
    {
        // ConnectivityManager needs the network-state permission to answer.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }
	
    
	public static boolean isUrlReachable(final String url)
	{
		boolean result = false;
		if (url != null && url.length() > 0)
		{
			HttpURLConnection urlConnection = null;
			try 
			{
				// The request runs synchronously, so callers must run this off the main thread.
				URL theUrl = new URI(url).toURL();
				urlConnection = (HttpURLConnection) theUrl.openConnection();
				try
				{
				    urlConnection.setRequestMethod("HEAD");
				    // Only a 200 reply counts as reachable; other codes, and the exceptions caught
				    // below, give false.
				    result = urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
				}
				finally 
				{
				    // Runs even when the request throws, so the connection is dropped before the
				    // catch blocks.
				    urlConnection.disconnect();
				}
			} 
			catch (URISyntaxException ex)
			{
				ex.printStackTrace();
			}
			catch (MalformedURLException ex)
			{
				ex.printStackTrace();
			} 
			catch (IllegalArgumentException ex)
			{
				ex.printStackTrace();
			} 
			catch (IOException ex)
			{
				ex.printStackTrace();
			} 
		}
		return result;
	}
}
