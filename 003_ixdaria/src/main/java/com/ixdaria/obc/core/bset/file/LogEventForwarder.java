/*
 * Relays log callbacks to the RemoteBdb's event source, formatting Message payloads with
 * formatEventMessage and using toString for anything else. Info goes out as both a log and a
 * server info event, debug only when BackupLogger.debug is set and as a plain info event, and both
 * warn and error become log warn events. Handlers are synchronized; onSystemInfo calls onInfo on
 * the same monitor, which Java's reentrant locks allow.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventListenerAdapter2;
import com.ixdaria.afc.event.Message;
import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.core.BackupLogger;

class LogEventForwarder extends EventListenerAdapter2
{
    private final RemoteBdb remoteBdb;

    LogEventForwarder(RemoteBdb remoteBdb)
    {
        this.remoteBdb = remoteBdb;
    }

    public synchronized void onInfo(ObjectEvent event)
    {
        Object payload = event.getPayload();
        // toString runs before the Message check, so a null payload throws a NullPointerException
        // here.
        String message = payload.toString();
        if(payload instanceof Message)
            message = remoteBdb.formatEventMessage((Message)payload);
        remoteBdb.event.fireLogInfoEvent(message);
        remoteBdb.event.fireLogServerInfoEvent(message);
    }

    public synchronized void onDebug(ObjectEvent event)
    {
        if(BackupLogger.debug)
        {
            Object payload = event.getPayload();
            String message = payload.toString();
            if(payload instanceof Message)
                message = remoteBdb.formatEventMessage((Message)payload);
            remoteBdb.event.fireInfoEvent(message);
        }
    }

    public synchronized void onWarn(ObjectEvent event)
    {
        Object payload = event.getPayload();
        String message = payload.toString();
        if(payload instanceof Message)
            message = remoteBdb.formatEventMessage((Message)payload);
        remoteBdb.event.fireLogWarnEvent(message);
    }

    public synchronized void onError(ObjectEvent event)
    {
        Object payload = event.getPayload();
        String message = payload.toString();
        if(payload instanceof Message)
            message = remoteBdb.formatEventMessage((Message)payload);
        remoteBdb.event.fireLogWarnEvent(message);
    }

    public synchronized void onSystemInfo(ObjectEvent event)
    {
        onInfo(event);
    }
}
