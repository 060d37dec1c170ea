package com.mivorio.dev49095.app192789;

/**
 * When a playlist's feed entries are expanded: MANUAL means on request (load, refresh).
 */
public enum ExpandMode {
    MANUAL;
}
