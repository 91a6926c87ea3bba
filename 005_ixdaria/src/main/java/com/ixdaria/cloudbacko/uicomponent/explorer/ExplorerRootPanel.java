/*
 * Explorer panel whose tree is a fixed hierarchy built by hand: a hidden root holds a computer
 * node, which holds one system state node. Both labels come from the UI resource bundle, and
 * isEditable() sets each node's visibility flag when the tree is built.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.UiRes;
import com.ixdaria.obcs.SystemIcons;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ExplorerRootPanel extends ExplorerBasePanel {
    public static final Icon systemStateIcon = new ImageIcon(
            ExplorerRootPanel.class.getResource("/images/system/node_ss.gif"));

    public ExplorerRootPanel(RestoreItemTable table) {
        super(table);
        // The empty root built in buildTree is hidden, so the computer node appears at the top
        // level.
        tree.setRootVisible(false);
    }

    @Override
    protected ExplorerNode buildTree() {
        ComputerNode root = new ComputerNode(this);
        String myComputerName = UiRes.bundle.getMessage("MY_COMPUTER");
        // The computer node is flagged as root, disabled and not loaded asynchronously; the
        // isCheckable override reports it as not checkable.
        ComputerNode node = new ComputerNode(this, new File(myComputerName),
                backupSet, SystemIcons.computerIcon, myComputerName, true, false, isEditable(), false) {
            @Override
            public boolean isCheckable() {
                return false;
            }
        };

        // append system state node //
        String stateNodeName = UiRes.bundle.getMessage("BTYPE_SYSSTATE");
        ExplorerNode stateNode = new ComputerNode(this,
                new File(stateNodeName), backupSet, systemStateIcon,
                stateNodeName, false, false, isEditable(), false);
        node.add(stateNode);
        root.add(node);

        return root;
    }
}
