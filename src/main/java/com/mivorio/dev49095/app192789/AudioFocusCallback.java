/*
 * Receives audio focus changes; canDuck tells whether playback may go on at a lower volume.
 */
package com.mivorio.dev49095.app192789;

public interface AudioFocusCallback {
    public void onFocusGained();

    public void onFocusLost(boolean canDuck);
}
