package com.mivorio.dev49095.app192789;

/**
 * A running track-info task, as the screens keep it to cancel it. AsyncTask.cancel fulfils it.
 */
public interface TrackInfoTask
{
    boolean cancel(boolean mayInterruptIfRunning);
}
