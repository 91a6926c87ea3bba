/*
 * Abstract tree node over a RestoreFile from a RestoreSet, used to browse backed-up files. It
 * overrides the path, query and action hooks of ExplorerTreeNode so that they act on the
 * RestoreSet instead of the BackupSet handler, and it rethrows failures as ExplorerException2.
 * Children are fetched through RestoreListCmd. A paged node returns its existing child nodes first
 * and then files from a flat listing. Any other node lists the contents of its own RestoreFile and
 * sets itself as the parent of each result. isVisible combines the visible flag with whether the
 * set can restore the file.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreListCmd;
import com.ixdaria.obc.RestoreSet;
import com.ixdaria.obc.SimpleNameFilter;
import com.ixdaria.obc.ui.ObcUiContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

public abstract class RestoreTreeNode extends ExplorerTreeNode
{
	/**
	 * True when the file is not the latest version; set once in the constructor.
	 */
	protected boolean deleted = false;

	/**
	 * Holds the localized DELETED message for deleted files, and is empty otherwise.
	 */
	protected String statusText = "";

	/**
	 * Receives every query and action; when it is null they return false or do nothing.
	 */
	protected RestoreSet restoreSet = null;

	/**
	 * Written together with visible by setVisibleRecursively.
	 */
	protected boolean visible2 = true;

	public RestoreTreeNode()
	{
	}

	public RestoreTreeNode(RestoreFile job)
	{
		super(job);

		// A null job counts as not deleted.
		this.deleted = job != null && !job.getLatest();
		if (deleted)
		{
			statusText = com.ixdaria.obc.ui.ObcUiResources.resources.getMessage("DELETED");
		}
	}

	public RestoreTreeNode(RestoreFile job, RestoreSet rs, Icon icon, String text, boolean isDir, boolean isLoadable, boolean isLazy)
	{
		this(job);

		this.restoreSet = rs;
		this.icon = icon;
		this.displayName = text;
		this.directory = isDir;
		this.loadable = isLoadable;
		this.lazy = isLazy;
	}

	/**
	 * Joins four RestoreFile fields with no separator, so the result is a key rather than a usable
	 * file path; null for any other user object.
	 */
	protected String getPath2()
	{
		if (this.userObject != null && this.userObject instanceof RestoreFile)
		{
			RestoreFile job = (RestoreFile) this.userObject;
			return job.getFullPath() + job.getBackupJob() + job.getInBackupJob() + job.getType();
		}
		else
		{
			return null;
		}
	}

	protected RestoreFile getJob()
	{
		if (this.userObject != null && this.userObject instanceof RestoreFile)
		{
			return (RestoreFile) this.userObject;
		}
		else
		{
			return null;
		}
	}

	protected String getStatusText()
	{
		// Never returns null.
		return (this.statusText != null && !"".equals(this.statusText)) ? this.statusText : "";
	}

	protected void restore() throws ExplorerException2
	{
		RestoreFile job = this.getJob();
		if (this.restoreSet == null || job == null)
		{
			return;
		}
		try
		{
			this.restoreSet.restoreFile(job);
		}
		catch (Exception exception)
		{
			// Only the message of the original exception is carried over.
			throw new ExplorerException2(exception.getMessage());
		}
	}

	protected boolean isReadOnly()
	{
		RestoreFile job = this.getJob();
		if (this.restoreSet == null || job == null)
		{
			return false;
		}
		// The read-only icon state shows whether the set covers this file.
		return this.restoreSet.isCovered(job);
	}

	protected boolean isSystemFile()
	{
		RestoreFile job = this.getJob();
		if (this.restoreSet == null || job == null)
		{
			return false;
		}
		// The system icon state shows whether the set would restore this file.
		return this.restoreSet.shouldRestore(job);
	}

	protected void delete() throws ExplorerException2
	{
		RestoreFile job = this.getJob();
		if (this.restoreSet == null || job == null)
		{
			return;
		}
		try
		{
			// Delete is carried out by restoreWithParents on the set.
			this.restoreSet.restoreWithParents(job);
		}
		catch (Exception exception)
		{
			throw new ExplorerException2(exception.getMessage());
		}
	}

	protected void export() throws ExplorerException2
	{
		RestoreFile job = this.getJob();
		if (this.restoreSet == null || job == null)
		{
			return;
		}
		try
		{
			// Export is carried out by restoreWithChildren on the set.
			this.restoreSet.restoreWithChildren(job);
		}
		catch (Exception exception)
		{
			throw new ExplorerException2(exception.getMessage());
		}
	}

	public int loadChildren(Collection nodes, int pageIndex, int pageSize)
	{
		// Delegates with no name filter.
		return this.loadChildren(nodes, pageIndex, pageSize, null);
	}

	public int loadChildren(Collection nodes, int pageIndex, int pageSize, SimpleNameFilter filter)
	{
		// pageIndex and pageSize must each be -1 or positive; 0 or anything below -1 returns 0 and
		// adds nothing.
		if (nodes == null || pageIndex == 0 || pageIndex < -1 || pageSize == 0 || pageSize < -1)
		{
			return 0;
		}
		List restoreFiles = new ArrayList();
		int total = 0;

		if (this.paged)
		{
			int skip = this.getChildCount();
			// For example, with 4 child nodes, pageIndex 3 and pageSize 3, beginIndex is 6: no
			// children are added and offset is 2, so files start at the third file of the flat
			// listing.
			int beginIndex = (pageIndex - 1) * pageSize;
			int count = this.appendChildren(nodes, beginIndex, pageSize);
			// Fetches the whole flat listing (start 0, no limit), and total is the count the
			// listing reports.
			total = this.collectFiles(this.restoreSet, restoreFiles, "", "", 0, -1, filter, "");
			int offset = beginIndex > skip ? beginIndex - skip : 0;
			int i = 0;
			while (i < restoreFiles.size() && count < pageSize)
			{
				RestoreFile job = (RestoreFile) restoreFiles.get(i);
				if (job.isDir())
				{
					// Directories are removed as they are met, so i and offset count files only.
					restoreFiles.remove(i);
				}
				else
				{
					if (i >= offset)
					{
						ExplorerTreeNode cc = this.createChild(job, false);
						nodes.add(cc);
						++count;
					}
					++i;
				}
			}
		}
		else if (this.userObject instanceof RestoreFile)
		{
			RestoreFile job = (RestoreFile) this.userObject;
			// In this branch the page values pass straight through as start and limit, and
			// directories are included.
			total = this.collectFiles(this.restoreSet, restoreFiles, job, pageIndex, pageSize, filter);
			for (RestoreFile restoreFile : (ArrayList<RestoreFile>) restoreFiles)
			{
				// Each result gets this node's job as its parent before it is wrapped.
				restoreFile.setParentRestoreFile(job);
				ExplorerTreeNode child = this.createChild(restoreFile, false);
				nodes.add(child);
			}
		}

		// Returns the total reported by the listing, not the number of nodes added.
		return total;
	}

	/**
	 * Returns how many nodes were added; none when beginIndex is at or past the child count.
	 */
	protected int appendChildren(Collection nodes, int beginIndex, int maxCount)
	{
		int itemCount = 0;
		int listCount = this.getChildCount();
		
		int index = beginIndex;
		while (index < listCount && itemCount < maxCount)
		{
			TreeNode node = this.getChildAt(index);
			nodes.add(node);
			++itemCount;
			++index;
		}

		return itemCount;
	}

	public boolean isDeleted()
	{
		return this.deleted;
	}

	public boolean isVisible()
	{
		if (!this.visible)
		{
			return false;
		}
		// Hidden when the flag is cleared or when the set cannot restore the file.
		return !this.isRestricted();
	}

	public boolean isRestricted()
	{
		RestoreFile job = this.getJob();
		if (this.restoreSet == null || job == null)
		{
			return false;
		}
		return !this.restoreSet.isRestorable(job);
	}

	/**
	 * Strips parentPath and one leading slash or backslash. For example, "C:\a\b" under "C:\a"
	 * gives "b". A subPath outside parentPath, or with no parentPath, is returned unchanged, and an
	 * equal or empty subPath gives "".
	 */
	public static String getRelativePath(String subPath, String parentPath)
	{
		if (subPath == null || "".equals(subPath) || subPath.equals(parentPath))
		{
			return "";
		}

		String s = "";
		if (parentPath != null && !"".equals(parentPath))
		{
			// The match is textual, so "/ab" under "/a" gives "b".
			if (!subPath.startsWith(parentPath))
			{
				return subPath;
			}
			s = subPath.substring(parentPath.length());
		}
		else
		{
			return subPath;
		}
		if (s.startsWith("\\") || s.startsWith("/"))
		{
			// Only one separator is stripped, so "/a//b" under "/a" gives "/b".
			return s.length() > 1 ? s.substring(1) : "";
		}
		else
		{
			return s;
		}
	}

	/**
	 * Lists only DIR entries. With an empty date filter, it lists by backupJob with mode "ALL";
	 * otherwise the date filter takes the backupJob's place and the mode is empty. Returns null
	 * for a null set or path, or after printing any error.
	 */
	public static Collection listFolder(RestoreSet rs, String path, String virtualPath, String backupJob)
	{
		if (rs == null || path == null)
		{
			return null;
		}
		try
		{
			RestoreSet prs = rs;
			boolean paused = prs.getDateFilter().equals("");
			return RestoreListCmd.listBackupFilesByType(ObcUiContext.getContext(), path, virtualPath, prs.getJobId(), paused ? backupJob : prs.getDateFilter(), "DIR", paused ? "ALL" : "");
		}
		catch (Throwable th)
		{
			th.printStackTrace();
			return null;
		}
	}

	public static Collection listChildren(RestoreSet rs, RestoreFile job)
	{

		// Returns null for a null job or one that is not a directory.
		if (job == null || !job.isDir())
		{
			return null;
		}
		Collection c = RestoreTreeNode.listFolder(rs, job.getFullPath(), job.getVirtualPath(), job.getFullBackupJob());
		if (c != null)
		{
			for (Iterator it = c.iterator(); it.hasNext();)
			{
				((RestoreFile) it.next()).setParentRestoreFile(job);
			}
		}
		return c;
	}

	public Collection loadChildrenOf(RestoreFile job)
	{
		return RestoreTreeNode.listChildren(this.restoreSet, job);
	}

	/**
	 * Uses the same date-filter switch as listFolder, but there the filter replaces parentFilePath
	 * and every type is listed. It returns 0 for null inputs and swallows errors without printing
	 * them.
	 */
	protected int collectFiles(RestoreSet set, List restoreFiles, String backupSet, String backupJob, int startIndex, int maxCount, SimpleNameFilter filter, String parentFilePath)
	{
		if (set == null || restoreFiles == null || backupSet == null)
		{
			return 0;
		}
		try
		{
			boolean noDateFilter = set.getDateFilter().equals("");
			return RestoreListCmd.loadBackupFiles(ObcUiContext.getContext(), restoreFiles, backupSet, backupJob, set.getJobId(), noDateFilter ? parentFilePath : set.getDateFilter(), startIndex, maxCount, "ALL", filter, noDateFilter ? "ALL" : "");
		}
		catch (Throwable th)
		{
			return 0;
		}
	}

	protected int collectFiles(RestoreSet set, List restoreFiles, RestoreFile job, int startIndex, int maxCount, SimpleNameFilter filter)
	{
		// Returns 0 for a null job or one that is not a directory.
		if (job == null || !job.isDir())
		{
			return 0;
		}
		// File system objects are listed only while the backup set exists and is enabled.
		// Otherwise the result is 0.
		if (job.isFileSystemObject())
		{
			BackupSet profile = ObcUiContext.getContext().getBackupSetList().getBackupSetById(set.getJobId());
			if (profile == null || !profile.isEnabledFlagSet())
			{
				return 0;
			}
		}
		// Passes the job's full path as backupSet, its virtual path as backupJob and its full
		// backup job as the parent path.
		return this.collectFiles(set, restoreFiles, job.getFullPath(), job.getVirtualPath(), startIndex, maxCount, filter, job.getFullBackupJob());
	}

	/**
	 * Recurses depth-first through loaded children, descending only into RestoreTreeNodes, so
	 * placeholders are left unchanged.
	 */
	public void setVisibleRecursively(boolean isVisible)
	{
		this.visible2 = isVisible;
		this.visible = isVisible;
		int listCount = this.getChildCount();
		for (int i = 0; i < listCount; ++i)
		{
			Object child = this.getChildAt(i);
			if (child instanceof RestoreTreeNode)
			{
				((RestoreTreeNode) child).setVisibleRecursively(isVisible);
			}
		}
	}
}
