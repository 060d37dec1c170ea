/*
 * Builds two lookup tables that turn enum ordinals into small case numbers, one indexed by
 * PlaylistStatus and one by RepeatMode, both filled once when the class is first initialized.
 */
package com.mivorio.dev49095.app192789;

final class CacheStateSwitchMaps {
    /**
     * Indexed by PlaylistStatus ordinal; every slot not set below stays 0, so a switch on this
     * table falls to its default for those statuses.
     */
    static final int[] $SwitchMap$com$mivorio$dev49095$app192789$ErrorType = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode;

    static {
        // Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
        // leaves only that slot at 0 instead of failing class initialization.
        try {
            $SwitchMap$com$mivorio$dev49095$app192789$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev49095$app192789$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$mivorio$dev49095$app192789$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        // Sized from RepeatMode.values(); OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e6) {
        }
    }
}
