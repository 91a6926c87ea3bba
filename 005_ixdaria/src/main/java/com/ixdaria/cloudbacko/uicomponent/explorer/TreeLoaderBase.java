/*
 * Explorer panel base that builds a two-level tree: a root folder node for getRootPath, one child
 * for each name in selectedNames, and further children for the backup set's selected or deselected
 * paths under the root that no child covers yet. Subclasses fill selectedNames and their other
 * state in prepare, which buildTree calls first, and they supply the root path and node
 * construction.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.core.backup.file.SourceFile;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;

import java.io.File;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class TreeLoaderBase extends ExplorerBasePanel {
    protected static final Icon serverIcon = new ImageIcon(
            TreeLoaderBase.class.getResource("/images/system/node_ex_svr.gif"));
    protected static final Icon dbIcon = new ImageIcon(
            TreeLoaderBase.class.getResource("/images/system/node_ex_db.gif"));
    protected ArrayList<String> selectedNames = null;
    protected SourceFile sourceFile = null;

    public TreeLoaderBase(RestoreItemTable tblRestore) {
        super(tblRestore);
    }

    protected abstract void prepare() throws Exception;

    @Override
    protected ExplorerNode buildTree() throws Exception {
        prepare();
        String rootName = getRootPath();
        File rootPath = new File(rootName);
        FolderNode rootNode = createNode(rootPath, serverIcon,
                rootName, true);

        // If prepare leaves selectedNames null, the root is returned alone and the backup-set
        // lists are never read.
        if (selectedNames == null) {
            return rootNode;
        }

        // keep track of nodes added to avoid readding an already added node //
        ArrayList<String> nodePaths = new ArrayList<String>();

        for (String exSelName : selectedNames) {
            FolderNode folderNode = createNode(
                    new File(rootPath, exSelName),
                    dbIcon, exSelName, false);
            rootNode.add(folderNode);
            // Stored as root, separator and name, the same form the backup-set entries take, so
            // the contains check below matches them; root "S" and name "db1" give "S/db1" where
            // the separator is '/'.
            nodePaths.add(rootName + File.separator + exSelName);
        }
        // add nodes for selected or deselected items under the root that are not in the list //
        ArrayList<String> allSelList = new ArrayList<String>(backupSet.getSelectedSourceList());
        allSelList.addAll(backupSet.getDeselectedSourceList());

        for (int i = 0; i < allSelList.size(); i++) {
            String pn = allSelList.get(i);

            // The separator is part of the prefix, so an entry such as "S2/x" is not treated as
            // lying under root "S".
            if (!pn.startsWith(rootName + File.separator)) {
                // node does not start with root path so ignore it //
                continue;
            }
            if (nodePaths.contains(pn)) {
                // node already exists so ignore it //
                continue;
            }

            FolderNode folderNode = createNode(
                    new VirtualFile(pn, false), dbIcon, pn.substring(rootName.length() + 1), false);
            rootNode.add(folderNode);
            // Recording the path also drops an entry that appears in both the selected and the
            // deselected lists.
            nodePaths.add(pn);
        }

        return rootNode;
    }

    protected abstract String getRootPath();

    protected abstract FolderNode createNode(Object obj, Icon icon, String name, boolean isRoot);
}
