package com.ixdaria.obc.ui.component.panel;

import java.util.EventListener;

/**
 * A general action notification interface.
 */
public interface ActionNotifiable extends EventListener
{
    /**
     * Use to notify a particular action is performed.
     */
    public void notifyAction();
}
