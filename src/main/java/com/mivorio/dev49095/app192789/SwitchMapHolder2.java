/*
 * Maps enum ordinals to case numbers 1 to 3; constants not listed keep 0. Each entry has its own
 * try, so a NoSuchFieldError for one missing constant skips only that entry and the class still
 * initialises.
 */
package com.mivorio.dev49095.app192789;

// Ordinal lookup tables for switches over PlaylistStatus and RepeatMode.
final class SwitchMapHolder2 {
    static final int[] resultSwitchMap = new int[PlaylistStatus.values().length];
    static final int[] repeatModeSwitchMap;

    static {
        try {
            resultSwitchMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            resultSwitchMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            resultSwitchMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        repeatModeSwitchMap = new int[RepeatMode.values().length];
        try {
            repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
