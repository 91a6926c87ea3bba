/*
 * Callback that receives the enabled flag and three further option flags whenever the options
 * change.
 */
package com.ixdaria.obc.ui.component.panel;

import java.util.EventListener;

public interface OptionsChangeListener extends EventListener
{
    public void optionsChanged(boolean isEnabled,
                               boolean dwr,
                               boolean dwp,
                               boolean sse);
}
