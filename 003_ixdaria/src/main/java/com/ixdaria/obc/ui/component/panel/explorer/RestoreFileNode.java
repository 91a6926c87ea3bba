/*
 * A tree node for backed-up files in a FileDecryptSet. Its children are fetched through
 * DecryptListCmd, page by page with a start and a range, or as a single directory listing. Every
 * query uses the set's date filter when one is set. Otherwise it uses the file's backup job with
 * the "ALL" scope. Any Throwable during a query yields 0 or null instead of propagating.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.DecryptListCmd;
import com.ixdaria.obc.FileDecryptSet;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreSet;
import com.ixdaria.obc.SimpleNameFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

/**
 * A tree node for a file of a FileDecryptSet, whose children are listed
 * from the restore set.
 */

public class RestoreFileNode extends FileExplorerNode
{
	public RestoreFileNode()
	{
		super();
	}

	public RestoreFileNode(RestoreFile f)
	{
		super(f);
	}

	public RestoreFileNode(RestoreFile f, FileDecryptSet s, String fullPath)
	{
		super(f, s, fullPath);
	}

	public RestoreFileNode(RestoreFile f, FileDecryptSet s, Icon i, String n, boolean d, boolean p, boolean v, boolean l)
	{
		super(f, s, i, n, d, p, v, l);
	}

	/**
	 * Returns null unless the restore set is a FileDecryptSet. The full path is empty when this
	 * node's user object is not a RestoreFile.
	 */
	protected FileExplorerNode createFileNode(RestoreFile f)
	{
		String fullPath = "";
		if (!(restoreSet instanceof FileDecryptSet))
			return null;
		if (userObject instanceof RestoreFile)
			fullPath = ((RestoreFile)userObject).getFullPath();
		return new RestoreFileNode(f, (FileDecryptSet)restoreSet, fullPath);
	}

	public int loadChildren(Collection rv, int start, int range, SimpleNameFilter filter)
	{
		// start and range must each be positive or -1. For example, start = 0 or range = -2
		// returns 0 with nothing added.
		if (rv == null || start == 0 || start < -1 || range == 0 || range < -1)
			return 0;
    	int rc = 0;
    	ArrayList temp = new ArrayList();
    	if (!(userObject instanceof RestoreFile))
    	{ 
			// A node whose user object is not a RestoreFile lists only in paged mode, and it
			// collects from the empty path.
			if (!paged)
				return 0;
	    	rc = collectFiles(restoreSet, temp, "", "", start, range, filter, "");
    	}
    	else
    	{ 
			rc = collectFiles(restoreSet, temp, (RestoreFile)userObject, start, range, filter);
    	}
		for (Iterator th = temp.iterator(); th.hasNext(); )
		{
			RestoreFile f = (RestoreFile)th.next();
			f.setParentRestoreFile((RestoreFile)userObject);
			Object rn = createChild(f, false);
			rv.add(rn);
		}
		// The count comes from the collection call.
		return rc;
	}
	
	public int loadChildren(Collection rv, int start, int range)
	{
		return loadChildren(rv, start, range, null);
	}
	
	/**
	 * Lists the files of a single directory in the restore set.
	 * @param file The directory to list
	 * @return a Collection of the files in the directory, or null if the
	 * file is not a directory or the listing fails
	 */
	public Collection loadChildrenOf(RestoreFile file)
	{
		if (file == null)
			return null;
		// Directories, and entries whose target type is 0, are listed. Anything else returns null.
		if (file.isDir() || file.getFileSystemObjectTargetType() == 0)
		{
			return queryFiles(restoreSet, file.getFullPath(), file.getVirtualPath(), file.getFileSystemObjectTargetCanonicalPath(), file.getFullBackupJob(), file.getInBackupJob());
		}
		return null;
	}

	public static Collection queryFiles(RestoreSet restoreSet, String path, String full, String canonicalPath, String backupJob, String inBackupJob)
	{
		if (restoreSet == null || !(restoreSet instanceof FileDecryptSet) || path == null) 
		{
			return null;
		}
		try 
		{
			FileDecryptSet fds = (FileDecryptSet)restoreSet;
			// With an empty date filter the query passes backupJob and "ALL". With a filter set it
			// passes the filter and an empty scope.
			boolean noFilter    = fds.getDateFilter().equals(""); 
			Collection files = DecryptListCmd.listFilesWithFilter(fds, 
														path, full, noFilter ? backupJob : fds.getDateFilter()
															  , "DIR", canonicalPath, noFilter ? "ALL" : "", inBackupJob);
			return files;
		} 
		catch (Throwable t) 
		{
			return null;
		}		
	}
	
	/**
	 * Static form of loadChildrenOf that takes the restore set as an argument.
	 */
	public static Collection listChildren(RestoreSet restoreSet, RestoreFile file)
	{
		if (file == null)
			return null;
		if (file.isDir() || file.getFileSystemObjectTargetType() == 0)
		{
			return queryFiles(restoreSet, file.getFullPath(), file.getVirtualPath(), file.getFileSystemObjectTargetCanonicalPath(), file.getFullBackupJob(), file.getInBackupJob());
		}
		return null;
	}

	protected int collectFiles(RestoreSet restoreSet, List list, String path, String full, int start, int range, SimpleNameFilter filter, String can)
	{
		// Passes an empty name and uses can as both the target and the in-backup-job value.
		return collectFiles(restoreSet, list, path, full, start, range, filter, "", can, can);
	}

	protected int collectFiles(RestoreSet restoreSet, List list, String path, String fullPath, int start, int range, SimpleNameFilter filter, String name, String target, String inBackupJob)
	{
		if (restoreSet == null || !(restoreSet instanceof FileDecryptSet) || list == null || path == null) 
		{
			return 0;
		}
		try 
		{
			FileDecryptSet fds = (FileDecryptSet)restoreSet;
			boolean noFilter    = fds.getDateFilter().equals("");
			// The date-filter choice works as in queryFiles. When no filter is set, target is
			// passed in its place.
			return DecryptListCmd.collectFiles(fds, list, path, fullPath, noFilter ? target : fds.getDateFilter(), start, range, "ALL", filter, name, noFilter ? "ALL" : "", inBackupJob); 
		} 
		catch (Throwable t) 
		{
			return 0;
		}		
	}

	protected int collectFiles(RestoreSet restoreSet, List list, RestoreFile file, int start, int range, SimpleNameFilter filter)
	{
		if (file == null)
			return 0;
		// Only directories or entries with target type 0 are collected. Anything else returns 0.
		if (file.isDir() || file.getFileSystemObjectTargetType() == 0)
		{
			return collectFiles(restoreSet, list, file.getFullPath(), file.getVirtualPath(), start, range, filter, file.getFileSystemObjectTargetCanonicalPath(), file.getFullBackupJob(), file.getInBackupJob());
		}
		return 0;
	}
	
	public boolean isAccessible()
	{
		return super.isAccessible();
	}
	
	public String getSize()
	{
		return super.getSize();
	}
	
	public String getDate()
	{
		return super.getDate();
	}
}
