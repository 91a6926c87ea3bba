/*
 * Passes display name, options, id, directory flag and type straight to the MAPINodes.MAPINode
 * constructor.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.MAPINodes;

public class MAPIMailNode extends MAPINodes.MAPINode
{
    
    public MAPIMailNode(String displayName, String options, String id, boolean isDirectory, String type)
    {
        super(displayName, options, id, isDirectory, type);
    }
}
