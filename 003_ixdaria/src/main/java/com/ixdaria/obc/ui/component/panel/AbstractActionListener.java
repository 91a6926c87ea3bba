/*
 * Base listener whose notifyAction does nothing, so subclasses override it only where they need
 * it.
 */
package com.ixdaria.obc.ui.component.panel;

public abstract class AbstractActionListener implements ActionNotifiable
{
    /* (non-Javadoc)
     * @see com.ixdaria.obc.ui.component.panel.ActionNotifiable#notifyAction()
     */
    public void notifyAction()
    {
    }
}
