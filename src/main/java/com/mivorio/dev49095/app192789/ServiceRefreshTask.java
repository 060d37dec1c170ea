/*
 * Runnable that calls reset and then refresh, in that order, on the holder's service field as it
 * stands when the task runs.
 */
package com.mivorio.dev49095.app192789;

final class ServiceRefreshTask
    implements Runnable
{

    final ServiceRefresher holder;

    ServiceRefreshTask(ServiceRefresher holder)
    {
        super();
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        holder.service.reset();
        holder.service.refresh();
    }
}
