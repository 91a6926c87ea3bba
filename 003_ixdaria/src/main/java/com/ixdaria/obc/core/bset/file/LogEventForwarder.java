package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventListenerAdapter2;
import com.ixdaria.afc.event.Message;
import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.core.BackupLogger;

/**
 * Forwards log events to the owning RemoteBdb's event channel. Message payloads are formatted by
 * RemoteBdb; any other payload is sent as its toString() text.
 */
class LogEventForwarder extends EventListenerAdapter2
{
    private final RemoteBdb remoteBdb;

    LogEventForwarder(RemoteBdb remotebdb)
    {
        remoteBdb = remotebdb;
    }

    public synchronized void onInfo(ObjectEvent objectevent)
    {
        // The payload must not be null, because toString() is called before the type check.
        Object obj = objectevent.getPayload();
        String s = obj.toString();
        if(obj instanceof Message)
            s = remoteBdb.formatEventMessage((Message)obj);
        remoteBdb.event.fireLogInfoEvent(s);
        remoteBdb.event.fireLogServerInfoEvent(s);
    }

    public synchronized void onDebug(ObjectEvent objectevent)
    {
        // Debug payloads are dropped unless debug logging is on, and then go out as plain info
        // events.
        if(BackupLogger.debug)
        {
            Object obj = objectevent.getPayload();
            String s = obj.toString();
            if(obj instanceof Message)
                s = remoteBdb.formatEventMessage((Message)obj);
            remoteBdb.event.fireInfoEvent(s);
        }
    }

    public synchronized void onWarn(ObjectEvent objectevent)
    {
        Object obj = objectevent.getPayload();
        String s = obj.toString();
        if(obj instanceof Message)
            s = remoteBdb.formatEventMessage((Message)obj);
        remoteBdb.event.fireLogWarnEvent(s);
    }

    /**
     * Errors are sent through the warn channel, the same as onWarn.
     */
    public synchronized void onError(ObjectEvent objectevent)
    {
        Object obj = objectevent.getPayload();
        String s = obj.toString();
        if(obj instanceof Message)
            s = remoteBdb.formatEventMessage((Message)obj);
        remoteBdb.event.fireLogWarnEvent(s);
    }

    /**
     * System info is handled exactly like info.
     */
    public synchronized void onSystemInfo(ObjectEvent objectevent)
    {
        onInfo(objectevent);
    }
}
