/*
 * Runs each request on the IntentService worker thread. It reads the item, asset folder and sound
 * type extras and fills media store columns from the item. It then inserts a row, copies the audio
 * bytes into it, and makes that row the default for the type. A missing item or any IOException or
 * runtime failure leads to the ERROR broadcast.
 */
package com.mivorio.dev49095.app192789;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Copies an item's audio, bundled or local, to the system's ringtones, notifications or alarms
 * folder, adds it to the media store and makes it the default sound of that type. Answers with
 * RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_FOLDER");
        // When the type extra is absent, the sound is treated as a ringtone.
        int type = intent.getIntExtra("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "ERROR";
        if (item != null) {
            try {
                setRingtone(item, folder, type);
                result = "RINGTONE_SET";
            } catch (IOException | RuntimeException e) {
                // The failure is only logged, so result keeps its ERROR value.
                e.printStackTrace();
            }
        }
        // The broadcast action is the class prefix plus the result word, for example ending in
        // ".RINGTONE_SET".
        Intent i = new Intent("com.mivorio.dev49095.app192789.SetRingtoneService." + result);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(i);
    }

    private void setRingtone(AudioItem item, String folder, int type) throws IOException {
        // Any type other than notification or alarm, including the ringtone default, goes to the
        // ringtones folder.
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        String uri = item.getUri();
        // The file name is the text after the last slash, so "sounds/bell.mp3" gives "bell.mp3". A
        // uri with no slash gives index -1 + 1 = 0 and is kept whole.
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // The MIME type is guessed from the file extension and can be null when the extension is
        // not recognised.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
        values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
        // Each of the three known types sets exactly one of these flags; any other type value sets
        // none.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        File file = null;
        Uri collection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the media store makes the file in the shared folder, and the copy is
            // written through it.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            // Before Android 10 the file is written directly into the public folder, and the DATA
            // column records its absolute path.
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            dir.mkdirs();
            file = new File(dir, name);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            collection = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        }
        Uri soundUri = getContentResolver().insert(collection, values);
        if (soundUri == null) {
            throw new IOException("Not added to the media store: " + name);
        }

        // Bundled items live under the playlist's asset folder; others are files on the device.
        InputStream in = item.isAsset() ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri)
                : new FileInputStream(uri);
        try {
            // A file is set only on the pre-Android 10 branch. Otherwise the bytes go through the
            // stream the content resolver opens for the new row.
            OutputStream out = file != null ? new FileOutputStream(file) : getContentResolver().openOutputStream(soundUri);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            // The input is closed even when opening or writing the output fails.
            in.close();
        }
        // The default changes only after the whole copy has succeeded, because any earlier
        // exception skips this call.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, soundUri);
    }
}
