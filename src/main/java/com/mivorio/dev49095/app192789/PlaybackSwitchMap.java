/*
 * Holds two lookup tables, one per enum, that turn a constant's ordinal into a case number from 1
 * to 3; ordinals not listed stay 0.
 */
package com.mivorio.dev49095.app192789;

// Maps enum ordinals to the case numbers used by switch statements.
final class PlaybackSwitchMap {
    static final int[] fileStatusSwitch = new int[PlaylistStatus.values().length];
    static final int[] repeatModeSwitch;

    static {
        // Each entry has its own try, so a constant missing at run time only leaves its slot at 0
        // instead of failing the class's static setup.
        try {
            fileStatusSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            fileStatusSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            fileStatusSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        repeatModeSwitch = new int[RepeatMode.values().length];
        try {
            repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
