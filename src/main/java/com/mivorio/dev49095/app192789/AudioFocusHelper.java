/*
 * Wraps the system AudioManager to request and release audio focus on the music stream. It maps
 * focus-change codes onto the two AudioFocusCallback methods.
 */
package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    AudioManager audioManager;
    AudioFocusCallback listener;

    public AudioFocusHelper(Context context, AudioFocusCallback listener) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    /**
     * Returns true only when the system reports that the release was granted.
     */
    public final boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * focusType is an AudioManager focus-gain constant; the result is true only if focus was
     * granted immediately.
     */
    public final boolean requestFocus(int focusType) {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, focusType);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {

        // With no callback, focus changes are ignored. Transient loss with ducking passes true,
        // while full or transient loss passes false. Any other code, such as the transient gain
        // codes, makes no call.
        if (listener != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusLost(true);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    listener.onFocusLost(false);
                    break;
            }
        }
    }
}
