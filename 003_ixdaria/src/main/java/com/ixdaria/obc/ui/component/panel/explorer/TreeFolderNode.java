/*
 * A lazily loaded folder node in a virtual-machine inventory tree. loadFiles asks the user object
 * for its contents (the vSphere list, host snapshots, inventory children or snapshot files), adds
 * a generated item for each extra path that the listing lacks, sorts the result and sets
 * filesListed. populateChildren and getFileCount both rely on it. createChild turns each item into
 * a new TreeFolderNode with its icon, name and flags, and passes down only the extra paths that
 * lie under that item.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ConfigException;
import com.ixdaria.obc.FileEntry;
import com.ixdaria.obc.InventoryObject;
import com.ixdaria.obc.Snapshot;
import com.ixdaria.obc.VMHost;
import com.ixdaria.obc.VMHostVCenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.Icon;

public class TreeFolderNode extends ExplorerTreeNode
{
	/**
	 * Sorted contents from the last successful load; null before loading, after a failure, or when
	 * the user object gives nothing.
	 */
	protected ArrayList items       = null;
	/**
	 * Paths that must appear even when the listing lacks them; each child receives the subset that
	 * lies under its own path.
	 */
	protected ArrayList extraPaths  = null;
	protected long      lastRefreshTime = 0;
	/**
	 * Set by the first tryBeginLoad call and never cleared by this class.
	 */
	protected boolean   loadStarted = false;

	public TreeFolderNode()
	{
		super();
	}

	public TreeFolderNode(Object nObj, BackupSet h, Icon nIcon, String nAlias, boolean bIsDir, boolean bLoad, boolean bVisible, boolean nLazy, ArrayList extraPathsList)
	{
		super(nObj, h, nIcon, nAlias, bIsDir, bLoad, bVisible, nLazy);
		extraPaths = extraPathsList;
	}

	/**
	 * Shallow copy with a new handler. items, lastRefreshTime and loadStarted are left at their
	 * defaults, so the copy loads on its own. The extraPaths list is shared with the original.
	 */
	public Object copyWithFilter(BackupSet h)
	{
		TreeFolderNode tfn = new TreeFolderNode();
		tfn.parent = parent;
		tfn.allowsChildren = allowsChildren;
		tfn.userObject = userObject;
		tfn.handler = h;
		tfn.icon = icon;
		tfn.displayName = displayName;
		tfn.directory = directory;
		tfn.loadable = loadable;
		tfn.visible = visible;
		tfn.lazy = lazy;
		tfn.extraPaths = extraPaths;
		return tfn;
	}

	public String getPath2()
	{
		return getNodeName(userObject);
	}

	/**
	 * Returns the parent path of an inventory object, or the path of a snapshot or file entry; any
	 * other type, including null, gives "". Extra paths are matched against these values.
	 */
	public static String getNodeName(Object oObject2Process)
	{
		String sName = "";
		if (oObject2Process instanceof InventoryObject)
		{
			sName = ((InventoryObject)oObject2Process).getParentPath();
		}
		else if (oObject2Process instanceof Snapshot)
		{
			sName = ((Snapshot)oObject2Process).getPath();
		}
		else if (oObject2Process instanceof FileEntry)
		{
			sName = ((FileEntry)oObject2Process).getPath();
		}
		return sName;
	}

	/**
	 * Loads first, then adds one child node per item in sorted order.
	 */
	protected void populateChildren()
	{
		loadFiles(); // get the list of items from explorer
		if (items != null)
		{
			for (int idx=0; idx<items.size(); idx++)
			{
				ExplorerTreeNode tn = createChild(items.get(idx), true);
				add(tn);
			}
		}
	}

	public int getFileCount()
	{
		// Loading first ensures the count includes items added for extra paths.
		loadFiles();
		return (items == null)?0:items.size();
	}

	protected void sortItems(ArrayList listToSort)
	{
		Collections.sort(listToSort, new NodeNameComparator(this));
	}

	/**
	 * This is a prefix test on a path boundary. An item path "vm1" matches "vm1/disk" but not
	 * "vm10/disk".
	 */
	protected boolean isPathInItemList(String sSrcPath)
	{
		// A null path throws here rather than returning false.
		if (sSrcPath == null)
		{
			throw new NullPointerException("[JVMwareTreeExplorer][isPathInItemList] sPath is NULL");
		}

		if (items != null)
		{
			for (int idx=0; idx<items.size(); idx++)
			{
				String sPath = getNodeName(items.get(idx));

				// Skipping empty paths matters, because every string starts with "" and would
				// otherwise match.
				if (sPath == null || "".equals(sPath))
				{
					continue;
				}

				if (sSrcPath.startsWith(sPath) && (sSrcPath.length() == sPath.length()
					|| sSrcPath.charAt(sPath.length()) == '/' || sSrcPath.charAt(sPath.length()) == '\\'))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds an item for an extra path that the listing lacks. The path must start with this
	 * node's path, followed directly by a separator; that separator splits both paths. For
	 * example, own path "dc/vm" and extra path "dc/vm/web/disk" split into [dc, vm, web, disk] and
	 * [dc, vm], so the segment "web" becomes an item with path "dc/vm/web".
	 */
	protected Object createItemForPath(String sPath)
	{
		if (sPath == null || sPath.length()==0)
		{
			return null;
		}

		String sSrcPath = getPath2();
		if (!sPath.startsWith(sSrcPath) )
		{
			return null;
		}

		int WIN_SEP = (int)'\\';
		int UNIX_SEP = (int)'/';
		String sSeparator = "";
		// When this node has no path, '/' is looked for first and then '\\'.
		if (sSrcPath.length()==0)
		{
			if (sPath.indexOf(UNIX_SEP) != -1)
			{
				sSeparator = String.valueOf((char)UNIX_SEP);
			}
			else if (sPath.indexOf(WIN_SEP) != -1)
			{
				sSeparator = String.valueOf((char)WIN_SEP);
			}
		}
		else
		{
			char sep = sPath.charAt(sSrcPath.length());
			if (sep == UNIX_SEP || sep == WIN_SEP)
			{
				sSeparator = String.valueOf(sep);
			}
			else
			{
				return null;
			}
		}

		String[] arrPathList = StringUtil.split(sPath, sSeparator);
		String[] arrSrcPathList = StringUtil.split(sSrcPath, sSeparator);
		String sName = "";
		String sExtendedPath = "";

		// vCenter and host nodes take the first segment as both name and path; snapshot and
		// inventory nodes take the segment just below their own depth.
		if (userObject instanceof VMHostVCenter)
		{
			sName = arrPathList[0];
			return new VmFolderNode(sName, sName);
		}
		else if (userObject instanceof VMHost)
		{
			sName = arrPathList[0];
			return new PlaceholderFileNode(sName, sName, (VMHost)userObject);
		}
		else if (userObject instanceof Snapshot)
		{
			// An extra path no deeper than this node yields no item and returns null.
			if (arrPathList.length > arrSrcPathList.length)
			{
				sName = arrPathList[arrSrcPathList.length];
				sExtendedPath = sSrcPath + sSeparator + sName;
				return new VmdkFileNode(sName, sExtendedPath);
			}
		}
		else if (userObject instanceof InventoryObject)
		{
			if (arrPathList.length > arrSrcPathList.length)
			{
				sName = arrPathList[arrSrcPathList.length];
				sExtendedPath = sSrcPath + sSeparator + sName;
				return new VmFolderNode(sName, sExtendedPath);
			}
		}

		return null;
	}

	/**
	 * Synchronized so that concurrent callers don't rebuild items at the same time. Once
	 * filesListed is set the call returns at once; until then each call rebuilds the list from
	 * scratch.
	 */
	protected synchronized void loadFiles()
	{
		if (filesListed)
		{
			return;
		}

		if (userObject == null)
		{
			items = null;
			return;
		}

		items = null;
		try
		{
			Collection retList = null;
			if (userObject instanceof VMHostVCenter)
			{
				retList = ((VMHostVCenter)userObject).listVSphere();
			}
			else if (userObject instanceof VMHost)
			{
				retList = ((VMHost)userObject).getSnapshotList();
			}
			else if (userObject instanceof InventoryObject)
			{
				retList = ((InventoryObject)userObject).getSortedChildren();
			}
			else if (userObject instanceof Snapshot)
			{
				retList = ((Snapshot)userObject).getFiles();
			}
			else
			{
				// An unknown user object type returns with items null and filesListed unset, so
				// later calls try again.
				return;
			}

			if (retList != null)
			{
				items = new ArrayList(retList);
			}
		}
		catch (Exception e)
		{
			// A listing failure returns before extra paths are added, leaving items null and
			// filesListed unset, so the next call retries.
			return;
		}

		// check extra path list for any nodes which doesn't exists in the tree yet
		if (extraPaths != null && extraPaths.size() > 0)
		{
			Iterator iter = extraPaths.iterator();
			String sPath = null;
			while (iter.hasNext())
			{
				sPath = (String)iter.next();
				// Paths already covered by a listed item are skipped, so each one is added at most
				// once per load.
				if (isPathInItemList(sPath))
				{
					continue; // already exists, skip
				}

				Object node = createItemForPath(sPath);

				if (node != null)
				{
					if (items == null)
					{
						items = new ArrayList();
					}
					items.add(node);
				}
			}
		}

		// sort all files
		if (items == null)
		{
			// If neither the listing nor the extra paths produced anything, filesListed stays
			// false and a later call reloads.
			return; // nothing to sort, finish
		}

		sortItems(items);
		filesListed = true;
		return;
	}

	/**
	 * Returns child nodes one page at a time. For example, offset 10 and length 5 with 12 children
	 * adds indices 10 and 11. The method returns -1 for bad arguments and otherwise the total item
	 * count, not the number of nodes added.
	 */
	public int loadChildren(Collection children, int offset, int length)
	{
		if (children == null || offset < 0 || length <= 0)
		{
			return -1;
		}
		populate(); // create child nodes when needed
		int cnt = 0;
		int count = getChildCount();
		int startIdx = offset;
		if (offset < count)
		{
			for (int idx=startIdx; idx<count && cnt<length; idx++, cnt++)
			{
				children.add(getChildAt(idx));
			}
		}
		return getFileCount(); // return total count of the children list, not only the counted
	}

	/**
	 * Maps one item to a child node. Inventory objects are selectable only when supported, and
	 * their icon comes from their name and container path. Snapshots use the powered-on icon when
	 * their host reports them running. File entries are never selectable. Any other content yields
	 * an empty TreeFolderNode.
	 */
	protected ExplorerTreeNode createChild(Object content, boolean bHostInfo)
	{
		boolean isSelectable = true, isLoadable = true, isLazy = true;
		String sFileName = "";
		Icon cIcon = null;
		if (content instanceof InventoryObject)
		{
			InventoryObject inv = (InventoryObject)content;
			isSelectable = inv.isSupported();
			sFileName = inv.getName2();
			cIcon = JVMwareTreeExplorer.getNodeIcon(sFileName, inv.getContainerPath());
		}
		else if (content instanceof Snapshot)
		{
			Snapshot oSnap = (Snapshot)content;
			isSelectable = true;
			sFileName = oSnap.getDisplayName();
			if (sFileName == null || "".equals(sFileName))
			{
				sFileName = oSnap.getName();
			}
			cIcon = JVMwareTreeExplorer.vmIcon;
			// Errors from the power-state lookup are ignored, and the plain VM icon stays.
			try
			{
				VMHost host = oSnap.getHost();
				if (host != null && host.isPoweredOn(oSnap))
				{
					cIcon = JVMwareTreeExplorer.vmPoweredOnIcon;
				}
			}
			catch (ConfigException e)
			{
			}

			// check for an empty path to see if it is a placeholder
			String sPath = oSnap.getPath();
			if (sPath == null || "".equals(sPath))
			{
				isLoadable = false;
			}

			isLazy = oSnap.isLazy();
		}
		else if (content instanceof FileEntry)
		{
			FileEntry fe = (FileEntry)content;
			isSelectable = false;
			sFileName = fe.getName();
			cIcon = JVMwareTreeExplorer.vmdkFileIcon;
		}
		else
		{
			return new TreeFolderNode();
		}

		ArrayList extraPathsList = new ArrayList();

		// double check isSelectable to ensure it is not an invalid node type again
		if (isSelectable && extraPaths != null && extraPaths.size() > 0)
		{
			// Only paths strictly below the child's path are passed down. For example, with child
			// path "dc/vm", "dc/vm/a" goes down but "dc/vm" and "dc/x" do not. The check is a
			// plain string prefix test.
			String sContentPath = getNodeName(content);

			if (sContentPath != null && !"".equals(sContentPath))
			{
				String sPath = null;
				Iterator iter = extraPaths.iterator();
				while (iter.hasNext())
				{
					sPath = (String)iter.next();
					if (sPath != null && !"".equals(sPath) && !sPath.equals(sContentPath) && sPath.startsWith(sContentPath))
					{
						extraPathsList.add(sPath);
					}
				}
			}
		}
		// isSelectable fills the directory position, and the child inherits this node's handler
		// and visibility.
		return new TreeFolderNode(content, handler, cIcon, sFileName, isSelectable, isLoadable, isVisible(), isLazy, extraPathsList);
	}

	/**
	 * Returns true only to the first caller; every later call gets false, so a single caller
	 * starts the load.
	 */
	public synchronized boolean tryBeginLoad()
	{
		if (!loadStarted)
		{
			loadStarted = true;
			return true;
		}
		else
		{
			return false;
		}
	}

	public long getLastRefreshTime()
	{
		return lastRefreshTime;
	}

	public void setLastRefreshTime(long lastRefreshTime)
	{
		this.lastRefreshTime = lastRefreshTime;
	}
}
