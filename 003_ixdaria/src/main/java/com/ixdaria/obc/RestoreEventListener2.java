/*
 * Forwards info, warning and error events from the request's handler list to its eventSink, and
 * turns a permission error into a localized warning built from the message and access text.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.afc.util.EventHandlerAdapter;

/**
 * Listener to events to display restore events.
 */
class RestoreEventListener2 extends EventHandlerAdapter
{
    /**
     * The request whose eventSink and messages are used; its constructor registers this listener
     * on its own list.
     */
    private final RequestTask requestTask;

    RestoreEventListener2(RequestTask requestTask)
    {
        super();
        this.requestTask = requestTask;
    }

    public void onInfo(ObjectEvent evt)
    {
        requestTask.eventSink.fireInfo(evt);
    }

    public void onWarning(ObjectEvent evt)
    {
        requestTask.eventSink.fireWarning(evt);
    }

    public void onError(ObjectEvent evt)
    {
        requestTask.eventSink.fireError(evt);
    }

    public void onPermissionError(String message, String accessiblity)
    {
        String msg = requestTask.res.getMessage("BS_FILE_PERMISSION_ERROR", message, accessiblity);
        requestTask.eventSink.fireWarningMessage(msg);
    }
}
