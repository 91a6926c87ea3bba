/*
 * Builds tree nodes for Lotus file listings. Each node lists its children once through the
 * explorer's backup manager, merges in entries implied by the include list, and caches them sorted
 * with directories first. The constructor narrows the include list to the paths under the node,
 * and createChild hands that narrowed list to every child, which narrows it again. getFileCount
 * triggers the one-time load, and both populateChildren (directory children only) and appendFiles
 * (paging through all children) read the cached childFiles array.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.lotus.LotusFile;
import com.ixdaria.obc.BackupSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.Icon;

public class LotusTreeNode extends ExplorerTreeNode
{

    /**
     * Cached sorted listing. It is null until loadFiles runs, and stays null when listing fails or
     * the user object is not a directory; read it only after getFileCount so the load happens
     * first.
     */
    protected LotusFile[]    childFiles        = null;

    protected ArrayList      filterList        = null;	///< Include list if exist

	/**
	 * Supplies the backup manager used for listing and the root path used for building paths.
	 */
	private final JLotusTreeExplorer	lotusTreeExplorer;

    public LotusTreeNode(JLotusTreeExplorer lotusTreeExplorer, Object userObject, BackupSet backupSet, Icon icon, String displayName, boolean isDirectory, boolean canList,
    					boolean canLoad, boolean isLazy, ArrayList includeList)
    {
        super(userObject, backupSet, icon, displayName, isDirectory, canList, canLoad, isLazy);

        this.lotusTreeExplorer = lotusTreeExplorer;
        // Narrowed before any listing happens, because listFiles reads filterList.
        this.filterList = filterNames(includeList);
    }

    /**
     * @param includeList	include paths
     *
     * @return	Return paths from the includeList that are children of this object.
     */
    protected ArrayList filterNames(ArrayList includeList)
    {
        // A null include list means no filtering, and listFiles then returns the raw listing.
        if (includeList == null)
        {
        	return null;
        }

        // Objects that are not LotusFile, and the root (empty relative path), keep the whole list.
        if (!(userObject instanceof LotusFile))
        {
        	return includeList;
        }

        String rFilePath = ((LotusFile)userObject).getRelativeFilePath();
        if (rFilePath.length() == 0)	// root should not have a include list
            return includeList;

        // Only String entries that JTreeExplorer.isChildPath places under this node's relative
        // path are kept, in their original order; null and non-String entries are dropped.
        ArrayList subInclude = new ArrayList();
        for (int i = 0; i < includeList.size(); i++)
        {
            Object obj = includeList.get(i);
            if (obj != null && obj instanceof String)
            {
                String path = (String) obj;

                // check if path is a child path of this object
                if (JTreeExplorer.isChildPath(rFilePath, path))
                    subInclude.add(path);
            }
        }
        return subInclude;
    }

    /**
     * Returns the full paths with the path's file separator in the right system form.
     */
    public String getPath2()
    {
        String passPath = "";
        if (userObject != null && userObject instanceof LotusFile)
        {
            LotusFile rFile = (LotusFile) userObject;
            String rFileFullPath = rFile.getRelativeFilePath();
            // java.io.File joins the explorer's root path and the relative path using the platform
            // separator.
            String returnPath = new File(lotusTreeExplorer.rootPath, rFileFullPath).getPath();

            if (com.ixdaria.obc.core.BackupLogger.debug)
            {
                System.out.println("[UI] In JLotusTreeExplorer.LotusExplorerTreeNode.getSelectionPath(); call BackupSet.isSelected and/or BackupSet.isPartial");
                System.out.println("LotusFile full path: " + rFile.getFullPath());
                System.out.println("LotusFile relative path: " + rFileFullPath);
                System.out.println("Return: " + returnPath);
            }
            return returnPath;
        }
        return passPath;
    }

    public boolean isAccessible()
    {
        boolean isAccessible = false;
        // Reports whatever the handler's isFiltered returns for the file at its full path. Objects
        // that are not LotusFile, and any exception from the check, give false.
        if (userObject != null && userObject instanceof LotusFile)
        {
            String rFilePath = ((LotusFile) userObject).getFullPath();

            if (com.ixdaria.obc.core.BackupLogger.debug)
            {
                System.out.println("[UI] In JLotusTreeExplorer.LotusExplorerTreeNode.isFiltered()");
                System.out.println("LotusFile full path: " + rFilePath);
            }

            try
            {
            	isAccessible = handler.isFiltered(new File(rFilePath));
            }
            catch (Exception e)
            {
                isAccessible = false;
            }
        }
        return isAccessible;
    }

    /**
     * Adds the directory children of this node.
     */
    protected void populateChildren()
    {
        // getFileCount loads and sorts the listing on its first call.
        int count = getFileCount();
        if (count <= 0) return;

        for (int i = 0; i < childFiles.length; i++)
        {
            LotusFile node = childFiles[i];
            // sortFiles puts all directories before files, so the first non-directory ends the
            // scan and no file nodes are added.
            if (node.isDir())
            {
                this.add(this.createChild(node, true));
            }
            else
            {
                // list directories only
                break;
            }
        }
    }

    public int getFileCount()
    {
        // Returns 0 when the listing is null, whether because the node is not a directory or
        // because the load failed.
        loadFiles();
        return childFiles == null ? 0 : childFiles.length;
    }

    protected synchronized void loadFiles()
    {
        // filesListed is set even when listing throws. A failed load is not retried, and childFiles
        // stays null, so the count is 0.
        if (filesListed) return;

        if (userObject instanceof LotusFile)
        {
            try
            {
                childFiles = listFiles();
            }
            catch (Throwable t){}
        }
        // Sorting happens once here, so every later reader sees directories first.
        if (childFiles != null) childFiles = sortFiles(childFiles);
        
        filesListed = true;
    }

    protected LotusFile[] listFiles()
    {
        if (com.ixdaria.obc.core.BackupLogger.debug) System.out.println("[UI - pre] In JLotusTreeExplorer.LotusExplorerTreeNode.listLotusFiles()");

        LotusFile[] files = null;
        if (userObject != null && userObject instanceof LotusFile)
        {

            // A user object that is not a directory returns null without any listing.
            if (!isDirectory(userObject)) return files;

            LotusFile rFile = (LotusFile) userObject;
            String rFileFullPath = rFile.getRelativeFilePath();
            if (com.ixdaria.obc.core.BackupLogger.debug)
            {
                System.out.println("[UI] In JLotusTreeExplorer.LotusExplorerTreeNode.listLotusFiles(); call LotusBackupManager.listFiles");
                System.out.println("LotusFile full path: " + rFile.getFullPath());
                System.out.println("LotusFile relative path: " + rFileFullPath);
            }

            // The backup manager lists by relative path. Without an include list this array is
            // returned as is, and loadFiles sorts it afterwards.
            files = this.lotusTreeExplorer.backupManager.listFiles(rFileFullPath);

            if (filterList == null) return files;

            // Each include path missing from the listing is added as a synthetic child, so
            // included paths still appear under this node.
            ArrayList listedFiles = new ArrayList();
            listedFiles.addAll(Arrays.asList(files));
            for (int i = 0; i < filterList.size(); i++)
            {
                Object obj = filterList.get(i);
                if (obj != null && obj instanceof String)
                {
                    String fullPath = (String) obj;
                    if (!JLotusTreeExplorer.containsPath(listedFiles, fullPath))
                    {
                        String rFilePath = ((LotusFile)userObject).getRelativeFilePath();
                        // The separator search starts just past this node's path and its
                        // separator, cutting the include path to the first level below this node.
                        // Example: with relative path "mail" (length 4) and include
                        // mail\sub\a.nsf, the search starts at index 5, finds the separator at 8,
                        // and yields mail\sub as a directory.
                        int chdInd = fullPath.indexOf(com.ixdaria.afc.util.PathUtil.getSeparator(fullPath), rFilePath.length() + 1);
                        if (chdInd >= 0)
                        {
                            fullPath = fullPath.substring(0, chdInd);
                        }

                        boolean isDir = chdInd >= 0;
                        // An include path with no deeper separator counts as a directory only if a
                        // later include entry lies under it; earlier entries are not checked.
                        if (!isDir)
                        {
                            for (int j = i + 1; j < filterList.size(); j++)
                            {
                                if (JTreeExplorer.isChildPath(fullPath, (String) filterList.get(j)))
                                {
                                    isDir = true;
                                    break;
                                }
                            }
                        }
                        // The synthetic file is built from the truncated path and the explorer's
                        // root path. Because it goes into listedFiles, later containsPath checks
                        // run against it too.
                        listedFiles.add(new LotusChildFile(fullPath, lotusTreeExplorer.rootPath, isDir));
                    }
                }
            }
            // The array is replaced only when entries were added, so an unchanged listing keeps
            // the manager's own array.
            if (listedFiles.size() > files.length)
            {
                files = (LotusFile[]) listedFiles.toArray(new LotusFile[]{});
            }
        }
        return files;
    }

    protected LotusFile[] sortFiles(LotusFile[] files)
    {
        // Null entries are dropped. Directories and files are sorted separately with SortUtil
        // (case-insensitively when ObcFlags.sortIgnoreCase is set) and then concatenated. Example:
        // 2 directories and 3 files fill indexes 0–1 with directories and 2–4 with files.
        ArrayList listDirs = new ArrayList();
        ArrayList listFiles = new ArrayList();
        for (int i = 0; i < files.length; i++)
        {
            LotusFile rFile = files[i];
            if (rFile != null)
            {
                if (rFile.isDir())
                {
                    listDirs.add(rFile);
                }
                else
                {
                    listFiles.add(rFile);
                }
            }
        }

        Object[] dirLotusFiles = listDirs.toArray();
        Object[] fileLotusFiles = listFiles.toArray();
        if (com.ixdaria.obc.ObcFlags.sortIgnoreCase)
        {
            com.ixdaria.afc.util.SortUtil.sortIgnoreCase(dirLotusFiles);
            com.ixdaria.afc.util.SortUtil.sortIgnoreCase(fileLotusFiles);
        }
        else
        {
            com.ixdaria.afc.util.SortUtil.sort(dirLotusFiles);
            com.ixdaria.afc.util.SortUtil.sort(fileLotusFiles);
        }
        int dirCnt = dirLotusFiles.length;
        int fileCnt = fileLotusFiles.length;

        LotusFile[] sortedFiles = new LotusFile[dirCnt + fileCnt];
        for (int i = 0; i < dirCnt; i++)
        {
            sortedFiles[i] = (LotusFile) dirLotusFiles[i];
        }
        for (int i = 0; i < fileCnt; i++)
        {
            sortedFiles[i + dirCnt] = (LotusFile) fileLotusFiles[i];
        }

        return sortedFiles;
    }

    protected int appendFiles(Collection children, int start, int max)
    {
        // Adds up to max nodes starting at start and returns the total child count, not the number
        // added. Example: with count 10, start 8 and max 5, entries 8 and 9 are added and 10 is
        // returned; a start at or past count adds nothing.
        int count = getFileCount();
        int added = 0;

        int i = start;
        while (i < count && added < max)
        {
            LotusFile rFile = childFiles[i];
            ExplorerTreeNode item = createChild(rFile, false);
            children.add(item);
            added++;
            i++;
        }
        return count;
    }

    protected boolean isDirectory(Object file)
    {
        if (!(file instanceof LotusFile)) return false;
        LotusFile rFile = (LotusFile) file;
        return rFile.isDir();
    }

    protected Icon getIcon(Object userObj, boolean isDirectory)
    {
        Icon icon = null;
        // Directories get the closed-folder icon without checking the name, and the extension
        // match below is case-sensitive.
        if (isDirectory)
        {
            icon = JLotusTreeExplorer.dirClosedIcon;
        }
        else
        {
            // Matches the extension of the given file's name. If nothing matches, the system
            // icon for the full path is used.
            String fileName = getFileName2(userObj);
            if (fileName.endsWith(".box"))
            {
                icon = JLotusTreeExplorer.boxIcon;
            }
            else if (fileName.endsWith(".nsf" ))
            {
                icon = JLotusTreeExplorer.nsfIcon;
            }
            else if (fileName.endsWith(".ntf" ))
            {
                icon = JLotusTreeExplorer.ntfIcon;
            }
        }
        // The system icon lookup runs only for LotusFile objects, so anything else with no
        // matching icon returns null.
        if (icon == null && userObj instanceof LotusFile)
        {
            File tmpFile = new File(((LotusFile) userObj).getFullPath());
            icon = com.ixdaria.afc.ui.SystemFileIcons.getFileSystemIcon(tmpFile);
        }
        return icon;
    }

    protected String getFileName2(Object userObj)
    {
        String dispName = "";
        // Objects that are not LotusFile get an empty name, which matches no extension.
        if (userObj instanceof LotusFile)
        {
            dispName = ((LotusFile) userObj).getFileName();
        }
        return dispName;
    }

    protected ExplorerTreeNode createChild(Object file, boolean isDirectory)
    {
        // Children inherit this node's handler and its already narrowed filterList. They are
        // always listable and lazy, and are loadable only when this node is visible; each child
        // narrows the list again in its own constructor.
        return new LotusTreeNode(lotusTreeExplorer, file, handler,
                                  getIcon(file, isDirectory), 
                                  getFileName2(file),
                                  isDirectory, true, isVisible(), true, filterList);
    }
}
