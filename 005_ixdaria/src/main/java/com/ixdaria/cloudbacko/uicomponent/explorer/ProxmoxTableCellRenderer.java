/*
 * Table renderer for restore explorer rows. Columns 0, 1 and 2 are drawn as the base renderer's
 * name, size and selection components, while any other column or any value that is not an
 * ExplorerNode shows a cleared shared empty label. For virtual disk files the name component also
 * gets a tooltip from the file's getExMailId value, trimmed, when that value is not blank.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.pve.PveConstant;
import com.ixdaria.afc.pve.PveConstant.NodeType;
import com.ixdaria.cloudbacko.UiConstants;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Table cell renderer of the Proxmox restore explorer, adding a tooltip to
 * virtual disk file nodes.
 */
public class ProxmoxTableCellRenderer
    extends ExplorerTreeCellRenderer
{

    protected ProxmoxTableCellRenderer()
    {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
        JComponent view = null;
        ExplorerNode node = null;
        if (value instanceof ExplorerNode)
        {
            node = (ExplorerNode) value;
            // Uses the default UI font when no table is given.
            Font font = table == null ? UiConstants.defaultFont
                : table.getFont();
            switch (column)
            {
            case 0:
                view = getNameComponent(node, font, false, hasFocus);
                break;
            case 1:
                view = getSizeComponent(node, font);
                break;
            case 2:
                view = getSelectionComponent(node, font);
                break;
            }
        }

        if (view == null)
        {
            // Text and tooltip are cleared because the same empty label is reused for every such
            // cell, and values from an earlier cell would otherwise show.
            emptyLabel.setText(null);
            emptyLabel.setToolTipText(null);
            view = emptyLabel;
        }

        return view;
    }

    @Override
    protected ExplorerTreeCellRenderer getNameComponent(ExplorerNode n, Font font, boolean host, boolean row)
    {
        // The base component is changed in place; only disk files get the tooltip here, so other
        // nodes keep whatever the base renderer set.
        ExplorerTreeCellRenderer label = super.getNameComponent(n, font, host, row);
        Object userObj = n.getUserObject();
        if (userObj != null && userObj instanceof RestoreFile)
        {
            RestoreFile f = (RestoreFile) userObj;
            if (NodeType.VMDISK_FILE == PveConstant.getNodeType(f))
            {
                String mailId = getTooltipText(f);
                // A null, empty or whitespace-only value leaves the tooltip as the base renderer
                // set it.
                if (mailId != null && !"".equals(mailId.trim()))
                {
                    label.setToolTipText(mailId.trim());
                }
            }
        }
        return label;
    }

    /** Rendering vDisk specific tooltip in shape of email ID. */
    protected String getTooltipText(RestoreFile file)
    {
        return file != null ? file.getExMailId() : null;
    }
}
