package com.ixdaria.cloudbacko.uicomponent.explorer;

/** Renders the nodes of the Linux bare-metal source tree. */
public class BareMetalTreeCellRenderer extends ExplorerTreeCellRenderer
{
}
