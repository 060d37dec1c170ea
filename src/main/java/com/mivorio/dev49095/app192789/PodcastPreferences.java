package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The preferences screen. Screens read the play mode from here in onStart.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {

    static final String PLAY_MODE_KEY = "play_mode";

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    /**
     * Streaming is the default, and the answer for a value the enum does not know.
     */
    static PlayMode getPlayMode(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(PLAY_MODE_KEY,
                PlayMode.STREAM.name());
        try {
            return PlayMode.valueOf(value);
        } catch (IllegalArgumentException e) {
            return PlayMode.STREAM;
        }
    }
}
