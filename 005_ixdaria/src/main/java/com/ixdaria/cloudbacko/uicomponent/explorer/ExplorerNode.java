/*
 * Base tree node for a Swing file explorer built on DefaultMutableTreeNode, holding display state
 * (icon, text, flags) and deferring check-box state to a BackupSet keyed by the node's file path.
 * Children load lazily: loadChildren clears the node, calls populate, then gives each loadable
 * child one placeholder, so only one level is loaded at a time. Separately, loadFiles lists and
 * sorts the File children of the user object once, and addChildren pages first through attached
 * child nodes and then through those listed files, making nodes through newChildNode. Selection
 * queries return false, and selection commands do nothing, unless a backup set and a non-empty
 * File path are present.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.util.FileSortUtil;
import com.ixdaria.afc.util.LibraryManager;
import com.ixdaria.ani.fsutil.ChildFile;
import com.ixdaria.ani.fsutil.DirectoryIterator;
import com.ixdaria.ani.util.FileItem;
import com.ixdaria.ani.util.SimpleFileItem;
import com.ixdaria.cloudbacko.AppContext;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.ui.Messages;
import com.ixdaria.obcs.SystemFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public abstract class ExplorerNode
    extends DefaultMutableTreeNode
{
    protected Icon icon = null;

    protected String text = "";

    protected boolean expandable = false;

    protected boolean selectable = true;

    protected boolean checkable = true;

    /**
     * When false, loadChildren leaves this node untouched and returns false.
     */
    protected boolean childrenLoadable = false;

    protected boolean hidden = false;

    /**
     * Set once loadChildren has populated the node and never reset here, so later calls do not
     * reload.
     */
    protected boolean childrenLoaded = false;

    /**
     * Set after the first loadFiles run even when the listing gave null, so files is listed at
     * most once per node.
     */
    protected boolean loaded = false;

    /**
     * Children of a File user object, sorted by loadFiles; stays null when the user object is not
     * a File.
     */
    protected File[] files = null;

    protected BackupSet backupSet = null;

    public ExplorerNode()
    {
        super();
    }

    public ExplorerNode(Object userObject)
    {
        super(userObject);
    }

    public ExplorerNode(File file, BackupSet backupSet, boolean expandable, boolean checkable)
    {
        // Icon and display name come from SystemFile; a node made this way is always selectable
        // and its children loadable.
        this(file, backupSet, SystemFile.getSystemIcon(file), SystemFile.getSystemDisplayName(file), expandable, true, checkable, true);
    }

    protected ExplorerNode(Object userObject,
                           BackupSet backupSet,
                           Icon icon,
                           String text,
                           boolean expandable,
                           boolean selectable,
                           boolean checkable,
                           boolean childrenLoadable)
    {
        this(userObject);
        this.backupSet = backupSet;
        this.icon = icon;
        this.text = text;
        this.expandable = expandable;
        this.selectable = selectable;
        this.checkable = checkable;
        this.childrenLoadable = childrenLoadable;
    }

    public Icon getIcon()
    {
        return icon;
    }

    /**
     * Returns null for any user object that is not a File, which sends every backup-set query
     * below to its false or no-op branch.
     */
    protected String getFilePath()
    {
        if (userObject != null && userObject instanceof File)
        {
            return ((File) userObject).getPath();
        }

        return null;
    }

    /**
     * Packs the two flags into 0 to 3: 0 unselected, 1 selected, 2 partial and unselected, 3
     * partial and selected. For example, selected true and partial true gives 3.
     */
    protected static int selectionState(boolean selected, boolean partial)
    {
        if (partial)
        {
            return selected ? 3 : 2;
        }
        else
        {
            return selected ? 1 : 0;
        }
    }

    protected int getSelectionState()
    {
        return selectionState(isSelected(), isPartial());
    }

    /**
     * The check box state shown for the node, encoded as selectionState.
     */
    protected int getCheckState()
    {
        return getSelectionState();
    }

    public boolean isExpandable()
    {
        return expandable;
    }

    /**
     * A new key is built on each call and carries the expandable flag as well as the path, so the
     * backup set sees whether the node is a container.
     */
    public FileItem getFileKey()
    {
        return new SimpleFileItem(getFilePath(), isExpandable());
    }

    public boolean isFiltered()
    {
        String path = getFilePath();

        // The empty-path test also covers nodes without a File user object, which are never
        // filtered, read-only, partial or selected.
        if (backupSet != null && path != null && !"".equals(path))
        {
            return backupSet.isFiltered(getFileKey());
        }

        return false;
    }

    public boolean isReadOnly()
    {
        String path = getFilePath();

        if (backupSet != null && path != null && !"".equals(path))
        {
            return backupSet.isReadOnly(path);
        }

        return false;
    }

    protected boolean isPartial()
    {
        String path = getFilePath();

        if (backupSet != null && path != null && !"".equals(path))
        {
            return backupSet.isPartial(path);
        }

        return false;
    }

    public boolean isSelectable()
    {
        return selectable;
    }

    /**
     * A hidden node is left out of the explorer's tree.
     */
    public boolean isHidden()
    {
        return hidden;
    }

    public boolean isCheckable()
    {
        return checkable;
    }

    protected boolean isSelected()
    {
        String path = getFilePath();

        if (backupSet != null && path != null && !"".equals(path))
        {
            return backupSet.isSelected(getFileKey());
        }

        return false;
    }

    public static File[] listFiles(File f)
    {
        return listFiles(f, null);
    }

    /**
     * Returns null for a null directory. A path the library manager reports as a library yields
     * one File per library folder, in the order the manager gives; any other path is walked with
     * DirectoryIterator, each entry wrapped as an ExplorerFile.
     */
    public static File[] listFiles(File f, BackupSet backupSet)
    {
        File[] children = null;

        if (f != null)
        {
            try
            {
                LibraryManager libManager = AppContext.getLibraryManager();

                if (libManager != null)
                {
                    String src = f.getPath();
                    if (libManager.isLibrary(src))
                    {
                        ArrayList<String> folders = new ArrayList<String>();
                        libManager.getLibraryFolders(folders, src);
                        children = new File[folders.size()];
                        for (int i = 0; i < folders.size(); i++)
                        {
                            children[i] = new File(folders.get(i));
                        }
                        return children;
                    }
                }
            }
            catch (Throwable e)
            {
                // fall back to listing the directory
            }

            if (ExplorerConfig.debug)
            {
                System.out.println("[ExplorerTreeNode.listFiles] f.listFiles()");
            }

            DirectoryIterator iter = DirectoryIterator.open(f.getPath());
            List<File> fileList = new ArrayList<File>();

            try
            {
                while (iter.hasNext())
                {
                    ChildFile t = (ChildFile) iter.next();
                    fileList.add(new ExplorerFile(t));
                }
            }
            finally
            {
                iter.close();
            }

            children = fileList.toArray(new ExplorerFile[0]);

            // Only when the iterator found no entries is the directory listed a second time
            // through SystemFile's file system view.
            if (children == null || children.length == 0)
            {
                if (ExplorerConfig.debug)
                {
                    System.out.println("[ExplorerTreeNode.listFiles] SystemFile.getFileSystemView().getFiles");
                }

                children = SystemFile.getFileSystemView().getFiles(f, true);
            }
        }

        return children;
    }

    /**
     * Lists the files on first use; gives 0 when no File list was produced.
     */
    public int getFileCount()
    {
        loadFiles();

        if (files == null)
        {
            return 0;
        }
        else
        {
            return files.length;
        }
    }

    /**
     * Appends up to len nodes starting at index pos, first from attached child nodes, then from
     * nodes made out of files, and returns how many were added, or -1 for a null result, negative
     * pos or non-positive len. Example: with 3 attached children, pos 2 and len 4, child 2 is
     * added, then addLoadedChildren gets pos 3 and len 3 and uses files[3] to files[5] if present.
     */
    public int addChildren(Collection<TreeNode> result, int pos, int len)
    {
        int countAdded = 0;

        if (result == null || pos < 0 || len <= 0)
        {
            return -1;
        }

        // Loading first makes getChildCount count what populate attached, not a stale placeholder.
        loadChildren();

        int childCount = getChildCount();

        if (pos < childCount)
        {
            for (countAdded = 0; pos < childCount && countAdded < len; countAdded++, pos++)
            {
                result.add(getChildAt(pos));
            }
        }

        countAdded += addLoadedChildren(result, pos, len - countAdded);

        return countAdded;
    }

    /**
     * Each call builds new nodes through newChildNode rather than reusing attached children, so
     * repeated paging gives distinct node objects.
     */
    protected int addLoadedChildren(Collection<TreeNode> result, int pos, int len)
    {
        int fileCount = getFileCount();
        int countAdded = 0;

        for (; pos < fileCount && countAdded < len; countAdded++, pos++)
        {
            result.add(newChildNode(files[pos], false));
        }

        return countAdded;
    }

    /**
     * The node of a loaded child; subclasses give it here or as createChild.
     */
    protected ExplorerNode newChildNode(Object userObject, boolean childrenLoadable)
    {
        return createChild(userObject, childrenLoadable);
    }

    /**
     * The base gives null; subclasses that page through files return a real node here or in
     * newChildNode.
     */
    protected ExplorerNode createChild(Object userObject, boolean childrenLoadable)
    {
        return null;
    }

    /**
     * Nodes that can be expanded sort before the others.
     */
    public int getSortOrder()
    {
        return expandable ? 1 : 2;
    }

    /**
     * Synchronized so concurrent callers list the directory at most once; on Windows
     * sortIgnoreCase is applied, on other systems sort.
     */
    protected synchronized void loadFiles()
    {
        if (loaded)
        {
            return;
        }

        if (userObject instanceof File)
        {
            files = listFiles((File) userObject, backupSet);
        }

        if (files != null)
        {
            if (SystemInfo.IS_WINDOWS)
            {
                FileSortUtil.sortIgnoreCase(files);
            }
            else
            {
                FileSortUtil.sort(files);
            }
        }

        loaded = true;
    }

    @Override
    public String toString()
    {
        return text;
    }

    /**
     * Passes a user click to the backup set through doUserSelect with the subclass's backup
     * manager; nodes without a set or a File path ignore it.
     */
    public void userSelect()
        throws Exception
    {
        String path = getFilePath();

        if (backupSet != null && path != null && !"".equals(path))
        {
            backupSet.doUserSelect(getFileKey(), getBackupManager(), true, SystemInfo.IS_WINDOWS);
        }
    }

    /**
     * Marks this node and what it covers as selected in the backup set, using the Windows flag
     * from SystemInfo.
     */
    protected void selectAll()
    {
        String path = getFilePath();

        if (backupSet != null && path != null && !"".equals(path))
        {
            backupSet.selectAll(getFileKey(), getBackupManager(), SystemInfo.IS_WINDOWS);
        }
    }

    protected void deselectAll()
    {
        String path = getFilePath();

        if (backupSet != null && path != null && !"".equals(path))
        {
            backupSet.deselectAll(getFileKey(), getBackupManager(), SystemInfo.IS_WINDOWS);
        }
    }

    /**
     * Returns true only on the call that actually loads. removeAllChildren runs first so a
     * placeholder added by the parent's load is dropped before populate attaches the real
     * children.
     */
    public boolean loadChildren()
    {
        if (!childrenLoaded && childrenLoadable)
        {
            this.removeAllChildren();

            populate();

            // set all grandchildren nodes as placeholder as we only want one
            // level of lazy load
            Enumeration iter = this.children();
            while (iter.hasMoreElements())
            {
                TreeNode node = (TreeNode) iter.nextElement();

                if (node instanceof ExplorerNode)
                {
                    // Only loadable children get a placeholder, and addPlaceholder skips
                    // non-expandable ones, so expandable children show as expandable in the tree
                    // before their own children are loaded.
                    if (((ExplorerNode) node).childrenLoadable)
                    {
                        ((ExplorerNode) node).addPlaceholder();
                    }
                }
            }

            childrenLoaded = true;

            return true;
        }
        else
        {
            return false;
        }
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setIcon(Icon icon)
    {
        this.icon = icon;
    }

    /**
     * Adds the node's own children; subclasses give them here or as initialize.
     */
    protected void populate()
    {
        initialize();
    }

    protected void initialize()
    {
    }

    /**
     * The placeholder shows the localized LOADING text, cannot be expanded, selected, checked or
     * loaded, and ignores clicks; the next loadChildren on this node removes it.
     */
    public void addPlaceholder()
    {
        if (!expandable)
        {
            return;
        }

        this.add(new ExplorerNode()
        {
            {
                this.text = Messages.bundle.getMessage("LOADING");
                this.expandable = false;
                this.selectable = false;
                this.checkable = false;
                this.childrenLoadable = false;
            }

            public void userSelect()
            {
            }

            protected void populate()
            {
            }

            @Override
            protected ExplorerNode newChildNode(Object userObject, boolean childrenLoadable)
            {
                return null;
            }
        });
    }

    /**
     * The base returns null; subclasses supply the manager passed to doUserSelect, selectAll and
     * deselectAll.
     */
    protected com.ixdaria.obx.core.backup.file.BackupManager getBackupManager()
    {
        return null;
    }
}
