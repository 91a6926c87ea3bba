/*
 * Background thread that reads a snapshot node's info and then tells the explorer's table model
 * that one cell changed, so the table repaints it.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.Snapshot;

/**
 * <p>
 * Title: VMInfoLoader.java
 * </p>
 */
class VMInfoLoader extends Thread
{
    /**
     * row and column name the table cell to refresh; they are fixed when the thread is created.
     */
    private TreeFolderNode vmNode;
    private int row;
    private int column;
    private final JVMListExplorer explorer;

    public VMInfoLoader(JVMListExplorer explorer, TreeFolderNode vmNode, int row, int column)
    {
        super();
        this.explorer = explorer;
        this.vmNode = vmNode;
        this.row = row;
        this.column = column;
    }

    public void run()
    {
        updateCell();
    }

    private void updateCell()
    {
        // The explorer's shared lock is held for the whole update, so loaders holding it run one
        // at a time.
        synchronized (JVMListExplorer.getLock())
        {
            Object oObj = vmNode.getUserObject();
            // Nodes whose user object is not a Snapshot are left alone, and no cell update fires
            // for them.
            if ((oObj != null) && (oObj instanceof Snapshot))
            {
                SystemFileIcons.getDefaultDir().getAbsolutePath();
                try
                {
                    Snapshot shot = (Snapshot)oObj;
                    vmNode.getNodeName(shot.getInfo());
                }
                catch (Throwable t)
                {
                }

                // update
                explorer.fileTableModel.fireTableCellUpdated(row, column);
            }
        }
    }
}
