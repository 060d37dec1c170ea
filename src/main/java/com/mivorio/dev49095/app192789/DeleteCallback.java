package com.mivorio.dev49095.app192789;

/**
 * Told on the main thread whether FileDeleteTask removed its file.
 */
interface DeleteCallback {
    void onDeleteFinished(boolean result);
}
