package com.mivorio.dev49095.app192789;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a local service hands its clients: it gives them the service itself.
 */
public class ServiceBinder extends Binder
{
    private final Service service;

    public ServiceBinder(Service service)
    {
        this.service = service;
    }

    /**
     * The service, typed as the variable or cast that receives it.
     */
    @SuppressWarnings("unchecked")
    public <S extends Service> S getService()
    {
        return (S) service;
    }
}
