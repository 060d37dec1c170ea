/*
 * Playlist states for loading, expanding and saving, with cancelled and error variants for each
 * operation, plus UNKNOWN.
 */
package com.mivorio.dev49095.app192789;

public enum PlaylistStatus {
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING,
    CANCELLED_SAVING,
    ERROR_LOADING,
    ERROR_EXPANDING,
    ERROR_SAVING,
    UNKNOWN;
}
