/*
 * Comparator that orders file explorer nodes by their getDate values in ascending order.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.util.Comparator;

class NameComparator implements Comparator
{
    private final SortableTableModel model;

    NameComparator(SortableTableModel model)
    {
        this.model = model;
    }


    public int compare(Object o1, Object o2)
    {
         if (o1 instanceof FileExplorerNode && o2 instanceof FileExplorerNode)
         {
             FileExplorerNode node1 = (FileExplorerNode)o1;
             FileExplorerNode node2 = (FileExplorerNode)o2;

             // Any pair in which either object is not a FileExplorerNode compares as equal, so
             // such entries keep their relative order under a stable sort.
             return node1.getDate().compareTo(node2.getDate());
         }
         return 0;
    }
}
