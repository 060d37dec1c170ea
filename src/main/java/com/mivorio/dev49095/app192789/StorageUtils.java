package com.mivorio.dev49095.app192789;

import android.os.Environment;

/**
 * The state of the external storage that holds the audio cache.
 */
final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * True when the storage is mounted, read-only or not.
     */
    static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * True when the storage is mounted for writing.
     */
    static boolean isStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
