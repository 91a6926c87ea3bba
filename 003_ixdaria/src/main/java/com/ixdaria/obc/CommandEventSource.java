/*
 * Broadcasts process output, error and exit events. Each fire method wraps the payload in a single
 * ObjectEvent and hands that same event to every registered listener.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.AbstractEvent;
import com.ixdaria.afc.event.ObjectEvent;

import java.util.Collection;

public class CommandEventSource extends AbstractEvent
{

    public void fireOutput(Object object)
    {
        ObjectEvent e = new ObjectEvent(this, object);

        // Every registered listener must be a CommandListener, because each element is cast while
        // the loop runs.
        for (CommandListener listener : (Collection<CommandListener>) getListeners())
        {
            listener.onOutput(e);
        }
    }

    public void fireError(Object object)
    {
        ObjectEvent e = new ObjectEvent(this, object);

        for (CommandListener listener : (Collection<CommandListener>) getListeners())
        {
            listener.onError(e);
        }
    }

    public void fireExit(Object object)
    {
        ObjectEvent e = new ObjectEvent(this, object);

        for (CommandListener listener : (Collection<CommandListener>) getListeners())
        {
            listener.onExit(e);
        }
    }

}
