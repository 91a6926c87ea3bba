/*
 * Builds restore-tree nodes for backed-up files. Each node turns its file's date and size into
 * display strings when it is constructed, then derives its icon, display path and directory,
 * loadable and lazy flags from the file, its restore set and the parent's path. When a node is
 * expanded, populateChildren lists the folder through loadChildrenOf and wraps each child in a new
 * node whose root path is this node's full path. Subclasses override createChild and
 * createFileNode to produce their own node types while reusing that expansion path.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreSet;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.swing.Icon;

/**
 * A default file explorer node that contains most common functions to its implementation.
 */
public class FileExplorerNode extends com.ixdaria.obc.ui.component.panel.explorer.RestoreTreeNode 
{
    /**
     * Display strings filled by the one-argument constructor, which every other argument-taking
     * constructor chains to. date stays empty for entries that are neither files nor file system
     * objects, and when no last-modified time exists. size stays empty for non-files.
     */
    protected String date = "";
    protected String size = "";

    /** When on, the children this node makes are expandable only by their ext type. */
    protected boolean filterEnabled = false;

    /**
     * Leaves date and size empty; createChild returns this form for children that are not
     * RestoreFile objects.
     */
    public FileExplorerNode()
    {

    }

    public FileExplorerNode(RestoreFile restoreFile)
    {
        super(restoreFile);

        this.date = formatDate(restoreFile);
        this.size = formatSize(restoreFile);

    }

    /**
     * sbRootPathFormated is the parent's full path: a null or empty value selects a root icon, and
     * the display name is the file's path relative to it.
     */
    public FileExplorerNode(RestoreFile restoreFile, RestoreSet set, String sbRootPathFormated)
    {
        this(restoreFile);

        restoreSet = set;

        directory = !restoreFile.isFile();
        if (directory && restoreFile.isFileSystemObject())
        {
            // a file system object folder only stays expandable when its backup set allows it
            com.ixdaria.obc.core.AppConfig context = com.ixdaria.obc.ui.ObcUiContext.getContext();
            // The set's job id locates the configured backup set; when none is found, the folder
            // stays a directory.
            BackupSet backupSet = context.getBackupSetList().findBackupSet(set.getJobId());
            if (backupSet != null && !backupSet.isFollowLink())
            {
                directory = false;
            }
        }
        icon = getIcon(restoreFile, sbRootPathFormated);
        displayName = getDisplayPath(restoreFile, sbRootPathFormated);

        com.ixdaria.obc.core.AppConfig appConfig = com.ixdaria.obc.ui.ObcUiContext.getContext();
        // Files are always loadable. A directory is loadable when the configured token compares at
        // or above the version literal, or when the restore set carries a non-empty date filter.
        loadable = !directory || (appConfig != null && com.ixdaria.afc.SystemInfo.compareVersionNumber(appConfig.getToken(), "5.5.4.0") >= 0)
                   || (set != null && !"".equals(set.getDateFilter()));
        // Only directories that are not file system objects load lazily, so a file system object
        // folder demoted above is neither a directory nor lazy.
        lazy = !restoreFile.isFileSystemObject() && directory;
    }

    /**
     * Date and size still come from the one-argument constructor, but the icon, name and flags are
     * taken exactly as passed instead of being derived.
     */
    public FileExplorerNode(RestoreFile restFile, RestoreSet restSet, Icon displayIcon, String path,
                            boolean isdir, boolean canLoad, boolean isLazy)
    {
        this(restFile);

        restoreSet = restSet;

        icon = displayIcon;

        displayName = path;

        directory = isdir;

        loadable = canLoad;

        lazy = isLazy;
    }

    public FileExplorerNode(RestoreFile restFile, RestoreSet restSet, Icon displayIcon, String path,
                            boolean isdir, boolean canLoad, boolean isLazy, boolean isPaged)
    {
        this(restFile, restSet, displayIcon, path, isdir, canLoad, isLazy);
        paged = isPaged;
    }

    public boolean isAccessible()
    {
        return false;
    }

    public String getDate()
    {
        return date;
    }

    protected String formatDate(RestoreFile restFile)
    {
        Date date = null;

        String dateStr = "";

        // A last-modified time is shown only for files and file system objects; anything else, or
        // a missing time, yields an empty string.
        if (restFile != null && (restFile.isFile() || restFile.isFileSystemObject()))
        {
            date = com.ixdaria.obc.RestoreFileUtil.getLastModified(restFile);
            if (date != null)
            {
                dateStr = com.ixdaria.afc.util.DebugUtil.formatDate(date, com.ixdaria.obc.ui.EventBus.getDateTimeFormat());
            }
        }
        return dateStr;
    }

    protected String getDisplayPath(RestoreFile restfile, String sbRootPath)
    {
        String restFilePath = restfile.getFullPath();

        // When the relative form comes back empty, the full path is shown instead.
        String toDisPath = getRelativePath(restFilePath, sbRootPath);
        if ("".equals(toDisPath)) toDisPath = restFilePath;

        return toDisPath;
    }

    protected Icon getIcon(RestoreFile file, String parentNodePath)
    {
        Icon icon = null;
        // Files with a non-zero target type get an icon by file type. Everything else gets a root
        // icon when there is no parent path, and a path icon otherwise.
        if (file.isFile()
            && file.getFileSystemObjectTargetType() != 0)
        {
            icon = com.ixdaria.afc.ui.SystemFileIcons.getFileTypeIcon(file.getFullPath());
        }
        else
        {
            if (parentNodePath == null || parentNodePath.equals(""))
            {
                icon = com.ixdaria.afc.ui.SystemFileIcons.getRootIconForPath(file.getFullPath());
            }
            else
            {
                icon = com.ixdaria.afc.ui.SystemFileIcons.getPathIcon(file.getFullPath());
            }
        }
        return icon;
    }

    public String getSize()
    {
        return size;
    }

    protected String formatSize(RestoreFile restFile)
    {
        String sizeStr = "";
        if (restFile != null && restFile.isFile())
        {
            try
            {
                // A size string such as "2048" parses and is formatted for the UI. A null or
                // non-numeric value makes parseLong throw, and "-" is shown.
                long sizeL = Long.parseLong(restFile.getActualOrgFileSize());
                sizeStr = com.ixdaria.obc.ui.SizeFormat.formatSizeForUi(sizeL);
            }
            catch (Exception e)
            {
                sizeStr = "-";
            }
        }

        return sizeStr;
    }

    protected ExplorerTreeNode createChild(Object origFile, boolean recycle)
    {
        // The recycle flag is ignored; objects that are not RestoreFile get an empty
        // default-constructed node.
        if (!(origFile instanceof RestoreFile)) return new FileExplorerNode();
        return createFileNode((RestoreFile) origFile);
    }

    protected FileExplorerNode createFileNode(RestoreFile restFile)
    {
        String sbRootPath = "";
        // This node's full path becomes the child's root path, so the child's display name is
        // relative to this folder. Without a RestoreFile user object, the root path stays empty
        // and a non-file child gets a root icon.
        if (userObject instanceof RestoreFile)
        {
            sbRootPath =
              ((RestoreFile) userObject).getFullPath();
        }
        return new FileExplorerNode(restFile, restoreSet, sbRootPath);
    }

    protected void populateChildren()
    {
        // Nodes without a RestoreFile user object get no children.
        if (!(userObject instanceof RestoreFile))
        {
            return;
        }

        // List all the children of the selected restore virtual folder
        RestoreFile parentRestoreFolder = (RestoreFile) userObject;
        Collection children = loadChildrenOf(parentRestoreFolder);

        if (children != null && children.size() > 0)
        {
            for (Iterator iter = children.iterator(); iter.hasNext();)
            {
                // Each element is cast to RestoreFile, so the collection must hold only
                // RestoreFile objects. The parent link is set before the child node is built, and
                // nodes are added in the collection's order.
                RestoreFile child = (RestoreFile) iter.next();
                child.setParentRestoreFile(parentRestoreFolder);

                add(createFileNode(child));
            }
        }
    }
}
