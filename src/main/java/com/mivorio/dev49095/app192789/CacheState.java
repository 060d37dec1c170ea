package com.mivorio.dev49095.app192789;

import android.content.Context;

/**
 * State of one cached episode. The names travel in broadcasts and are read back with valueOf.
 */
public enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    STREAMING,
    PLAYING,
    PAUSED,
    STOPPED,
    CANCELLED,
    ERROR;

    /**
     * The text shown on the episode screen, from R.array.cache_state_labels in declaration order.
     */
    public String getLabel(final Context context) {
        return context.getResources().getStringArray(R.array.cache_state_labels)[ordinal()];
    }
}
