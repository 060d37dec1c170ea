/*
 * Runs on the IntentService worker thread: reads the whole file named by the FILENAME extra from
 * app-private storage, unmarshalls its bytes into a Parcel and rebuilds the map through
 * AudioCacheMap.CREATOR. Both reply broadcasts carry the file name back, so a receiver can match
 * the reply to its request.
 */
package com.mivorio.dev49095.app192789;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the cache map that AudioCacheSaver wrote, and answers with LOADED and the map, or ERROR.
 * A file that was never saved gives a new, empty map.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
        AudioCacheMap cache = null;
        // Without a file name, cache stays null and ERROR is sent.
        if (fileName != null) {
            File file = getFileStreamPath(fileName);
            if (!file.exists()) {
                cache = new AudioCacheMap();
            } else {
                Parcel parcel = Parcel.obtain();
                try {
                    // The buffer is sized from the file length, because unmarshall needs every
                    // byte at once.
                    byte[] data = new byte[(int) file.length()];
                    DataInputStream in = new DataInputStream(openFileInput(fileName));
                    try {
                        in.readFully(data);
                    } finally {
                        in.close();
                    }
                    parcel.unmarshall(data, 0, data.length);
                    // Unmarshalling leaves the parcel's position at its end, so it is rewound
                    // before the map is read.
                    parcel.setDataPosition(0);
                    cache = (AudioCacheMap) AudioCacheMap.CREATOR.createFromParcel(parcel);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    // The parcel is recycled on every path, whether the read succeeded or failed.
                    parcel.recycle();
                }
            }
        }
        Intent i = new Intent("com.mivorio.dev49095.app192789.AudioCacheLoader.broadcast." + (cache != null ? "LOADED" : "ERROR"));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", fileName);
        if (cache != null) {
            i.putExtra("com.mivorio.dev49095.app192789.extra.AUDIO_CACHE", cache);
        }
        sendBroadcast(i);
    }
}
