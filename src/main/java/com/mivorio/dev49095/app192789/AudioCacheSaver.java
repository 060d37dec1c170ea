package com.mivorio.dev49095.app192789;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the cache map that AudioCacheService hands over to its file in the app's storage, and
 * answers with SAVED or ERROR for that file name.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.AUDIO_CACHE");
        String result = "ERROR";
        if (fileName != null && cache != null) {
            // The file holds the map's parcel, the same form it travels in between the services.
            Parcel parcel = Parcel.obtain();
            try {
                cache.writeToParcel(parcel, 0);
                FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
                try {
                    out.write(parcel.marshall());
                } finally {
                    out.close();
                }
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                parcel.recycle();
            }
        }
        Intent i = new Intent("com.mivorio.dev49095.app192789.AudioCacheSaver.broadcast." + result);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", fileName);
        sendBroadcast(i);
    }
}
