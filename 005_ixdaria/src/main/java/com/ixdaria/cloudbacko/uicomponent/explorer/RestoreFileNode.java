/*
 * A restore tree node for Google Workspace files that lists its children through
 * TreeNodeBase.loadFiles with its profile filter, drops skipped entries, points chat link entries
 * at their targets and sorts the result. populate turns that listing into child nodes. Under a
 * USERS or SHARED_DRIVES node it keeps only paths the restore set lists as existing and marks them
 * available, and with a user filter on a USERS node it replaces each user entry with that user's
 * child of the filtered name. The chat getters load the children once, keep the messages, shared
 * files and shared medias nodes in fields and remove them as children. Collection and search
 * overrides handle link resolution and shared drive roots.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.cloud.google.workspace.GwsExtTypes;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obcs.GwsRestoreUtil;
import com.ixdaria.obx.core.profile.ChainedProfileFilter;
import com.ixdaria.obx.core.profile.ProfileFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

public class RestoreFileNode extends BaseFileNode
{
	/**
	 * Passed to every child by createChildNode, so the whole subtree lists with the same filter.
	 */
	private ChainedProfileFilter profile;

	/**
	 * Read only by populate on this node; createChildNode does not pass it on to children.
	 */
	private String userFilter = null;

	/**
	 * Each node gets its own counter, and every count starts at zero.
	 */
	private final ChatRestoreCounter chatCounter = new ChatRestoreCounter(this);

	private List<String> pendingNames = new ArrayList<String>();

	/**
	 * Set only by loadChatNodes; it stays null until that runs, or when no child has the matching
	 * ext type, as do the two fields below.
	 */
	RestoreFileNode sharedFilesNode;

	RestoreFileNode sharedMediasNode;

	RestoreFileNode messagesNode;

	/**
	 * getChildNode uses this for user objects that are not RestoreFile, which gives a node with no
	 * file.
	 */
	public RestoreFileNode()
	{
	}

	public RestoreFileNode(RestoreFile r, RestoreSet rs, String displayName, RestoreSet ridp, ChainedProfileFilter profile)
	{
		super(r, rs, displayName, ridp);
		this.profile = profile;
		applyFileFlags();
	}

	public RestoreFileNode(RestoreFile r, RestoreSet rs, Icon icon, String displayName, boolean expandable, boolean selectable, boolean highlighted, boolean disabled, RestoreSet ridp, ChainedProfileFilter profile)
	{
		super(r, rs, icon, displayName, expandable, selectable, highlighted, disabled, ridp);
		this.profile = profile;
		applyFileFlags();
	}

	private void applyFileFlags()
	{
		// ANDs the base flag with the file's restorability, so the result is true only when both
		// allow it.
		this.restorable = this.restorable & GwsRestoreUtil.isRestorable(getFile());
	}

	public ChainedProfileFilter getProfile()
	{
		return profile;
	}

	@Override
	public RestoreFile getFile()
	{
		// A user object that is not a RestoreFile makes this cast throw, and a null user object
		// returns null.
		return (RestoreFile) userObject;
	}

	private boolean isSharedDriveFile()
	{
		return isWorkspaceFolder(getFile());
	}

	private static boolean isWorkspaceFolder(RestoreFile f)
	{
		if (null == f)
		{
			return false;
		}
		return GwsExtTypes.isSharedDriveType(f.getExtType());
	}

	private static boolean isFilteredOut(RestoreFile f)
	{
		return GwsRestoreUtil.isSkipped(f);
	}

	@Override
	protected boolean isSelectable(RestoreFile r)
	{
		return GwsRestoreUtil.isSelectable(r);
	}

	@Override
	protected String getFileDescription(RestoreFile r)
	{
		// A node built without a restore set, such as one from the no-argument constructor, throws
		// here instead of formatting a description.
		if (null == restoreSet)
		{
			throw new RuntimeException("RestoreSet cannot be null.");
		}
		return restoreSet.getPathFormatter().getDescription(r);
	}

	/**
	 * The expandable argument is not used; any object that is not a RestoreFile gets an empty
	 * node.
	 */
	protected RestoreFileNode getChildNode(Object userObj, boolean expandable)
	{
		if (!(userObj instanceof RestoreFile))
		{
			return new RestoreFileNode();
		}
		return createChildNode((RestoreFile) userObj);
	}

	protected RestoreFileNode createChildNode(RestoreFile r)
	{
		// The parent's virtual path, or its full path when the virtual path is null or empty, is
		// passed in the display-name position; a parent with no RestoreFile passes "". Each child
		// also gets this node's restore set, restoreSettings and profile.
		String currentDir = "";
		if (this.userObject instanceof RestoreFile)
		{
			currentDir = ((RestoreFile) this.userObject).getVirtualPath();
			if (currentDir == null || "".equals(currentDir))
			{
				currentDir = ((RestoreFile) this.userObject).getFullPath();
			}
		}
		return createNode(r, restoreSet, currentDir, restoreSettings, this.profile);
	}

	@Override
	public List<RestoreFile> listChildFiles(RestoreFile f)
	{
		List<RestoreFile> list;
		// Any Throwable from listing gives an empty list, so callers cannot tell a failure from a
		// folder with no children.
		try
		{
			list = listFiles(f, profile);
		}
		catch (Throwable e)
		{
			// Ignore bad exception
			return new ArrayList<RestoreFile>();
		}

		return list;
	}

	public List<RestoreFile> listFiles(RestoreFile rf, ChainedProfileFilter p)
	{
		List<RestoreFile> files = new ArrayList<RestoreFile>();

		List<RestoreFile> temp = TreeNodeBase.loadFiles(restoreSet, rf, p);

		if (temp != null)
		{
			for (RestoreFile tempF : temp)
			{
				// Skip filtered files
				if (isFilteredOut(tempF))
				{
					continue;
				}

				String type = tempF.getExtType();
				// A chat link entry is changed in place: if its target path is non-empty, it takes
				// the target's type and the target path as its virtual path. createChildNode then
				// uses that path as the display-name argument for the entry's own children.
				if ("CHAT_USER_CHAT_DIRECT_MESSAGE_LINK".equals(type) || "CHAT_USER_CHAT_SPACE_LINK".equals(type))
				{
					String targetPath = tempF.getFileSystemObjectTargetCanonicalPath();
					if (targetPath != null && !targetPath.isEmpty())
					{
						tempF.setFileSystemObjectType(tempF.getFileSystemObjectTargetType());
						tempF.setVirtualPath(targetPath);
					}
				}

				files.add(tempF);
			}
		}

		// A null listing still returns an empty list, and the list is sorted after filtering.
		files.sort(GwsRestoreUtil.FILE_COMPARATOR);
		return files;
	}

	@Override
	protected int collectFiles(RestoreSet rs, List<RestoreFile> container, RestoreFile rf, int level, int maxEntries, ProfileFilter cParam)
	{
		try
		{
			// Null or non-directory entries, and link entries when the backup set is missing or
			// does not follow links, give 0. An exception during these checks is printed only in
			// DEBUG mode and then falls through to the base collection.
			if (rf == null || !rf.isDir())
			{
				return 0;
			}

			if (rf.isFileSystemObject())
			{
				BackupSet set = rs.getBackupSet();
				if (set == null || !set.isFollowLink())
				{
					return 0;
				}
			}
		}
		catch (Throwable e)
		{
			if (FileTreePanel.DEBUG)
				e.printStackTrace();
		}
		// Link and target resolution is switched on in the browser's list option before the base
		// collection runs.
		rs.getFileBrowser().getContext().getConfig().getListOption().setResolveLinks(true).setResolveTargets(true);
		return super.collectFiles(rs, container, rf, level, maxEntries, cParam);
	}

	/*
	 * A shared drive root is searched directly through the restore set's file browser
	 */
	@Override
	protected int collectMatchingFiles(RestoreSet rs, List<RestoreFile> container, String path, String searchFilter, int level, int maxEntries, ProfileFilter cParam, String virtualPath)
	{
		// Everything except a search rooted exactly at this node, when this node is a shared drive
		// type, goes to the base implementation.
		if (!StringUtil.isEqual(path, this.getFile().getFullPath()) || !this.isSharedDriveFile())
		{
			return super.collectMatchingFiles(rs, container, path, searchFilter, level, maxEntries, cParam, virtualPath);
		}
		if (rs == null || container == null || path == null)
		{
			return 0;
		}

		try
		{
			// Shortcuts are followed ("ALL") only when the search scope is empty; any failure
			// falls through to return 0.
			boolean bFollowShortCut = rs.getSearchScope().isEmpty();
			return collectResults(container, rs.getFileBrowser().search(rs.getSearchScope(), container, path, searchFilter, level, maxEntries, "ALL", cParam, "", bFollowShortCut ? "ALL" : ""));
		}
		catch (Throwable e)
		{
			// Do nothing
		}

		// Do not return any filter results
		return 0;
	}

	public static RestoreFileNode createNode(RestoreFile r, RestoreSet rs, String displayName, RestoreSet ridp, ChainedProfileFilter profile)
	{
		return new RestoreFileNode(r, rs, displayName, ridp, profile);
	}

	public static RestoreFileNode createIconNode(RestoreFile r, RestoreSet rs, Icon icon, String displayName, boolean expandable, boolean selectable, boolean highlighted, boolean disabled, RestoreSet ridp, ChainedProfileFilter profile)
	{
		return new RestoreFileNode(r, rs, icon, displayName, expandable, selectable, highlighted, disabled, ridp, profile);
	}

	public ChatRestoreCounter getChatCounter()
	{
		return chatCounter;
	}

	public void setUserFilter(String userFilter)
	{
		this.userFilter = userFilter;
	}

	/**
	 * The new children are added to this node in listing order.
	 */
	@Override
	protected void populate()
	{
		if (!(userObject instanceof RestoreFile))
		{
			return;
		}

		// Get current file object
		RestoreFile rf = getFile();

		Collection<RestoreFile> collectionFiles = listChildFiles(rf);
		// An empty or null listing leaves the node with no children.
		if (collectionFiles == null || collectionFiles.isEmpty())
			return;

		// Check root type
		String rootType = rf.getExtType();
		boolean isScanUsers = "USERS".equals(rootType);
		boolean isSharedDrives = "SHARED_DRIVES".equals(rootType);

		// Loop for the results
		for (RestoreFile childFile : collectionFiles)
		{
			// Only keep entries listed by the restore set
			if (isScanUsers || isSharedDrives)
			{
				Set<String> userFolder = restoreSet.getExistingPaths();
				// A null set of existing paths means no entries are dropped here.
				if (userFolder != null && !userFolder.contains(childFile.getFullPath()))
					continue;
			}

			// Set the parent of the restore file for backtracing
			childFile.setParentRestoreFile(rf);

			// Create child node
			RestoreFileNode newChild = createChildNode(childFile);
			RestoreFileNode toBeAdded;

			// Filter the result on users page to only choose desired user to display
			if (isScanUsers && userFilter != null)
			{
				List<RestoreFile> listFiles = listChildFiles(childFile);
				RestoreFile matchFile = null;
				if (listFiles != null)
				{
					for (RestoreFile eachFile : listFiles)
					{
						if (eachFile.getName().equals(userFilter))
						{
							matchFile = eachFile;
							break;
						}
					}
				}

				// If there is no matched result, skip this entry
				if (matchFile == null)
					continue;

				matchFile.setParentRestoreFile(rf);
				toBeAdded = createChildNode(matchFile);
				toBeAdded.setDisplayName(childFile.getDisplayName());
				toBeAdded.setPathInfo(createPathInfo(childFile, matchFile.getFullPath()));
			}
			else
			{
				toBeAdded = newChild;
			}

			// Entries under USERS or SHARED_DRIVES are marked available whether or not they were
			// swapped for a filtered match.
			if (isScanUsers || isSharedDrives)
				toBeAdded.markAvailable();
			this.add(toBeAdded);
		}
	}

	@Override
	public int addChildNodes(Collection<TreeNode> container, int level, int maxEntries, ProfileFilter cParam)
	{
		// A null container, a level or maxEntries of 0, or either value below -1 gives 0 without
		// listing anything.
		if (container == null || level == 0 || level < -1 || maxEntries == 0 || maxEntries < -1)
			return 0;

		int rtn = 0;

		List<RestoreFile> fileset = new ArrayList<RestoreFile>();
		if (userObject instanceof RestoreFile)
		{
			// Returns collectFiles' count; the nodes built here go into the container only and are
			// not attached to this node.
			rtn = collectFiles(this.restoreSet, fileset, (RestoreFile) userObject, level, maxEntries, cParam);
			for (RestoreFile f : fileset)
			{
				f.setParentRestoreFile((RestoreFile) userObject);
				container.add(getChildNode(f, false));
			}
		}

		return rtn;
	}

	public RestoreFileNode getSharedFilesNode()
	{
		// Each chat getter loads the chat nodes first, so the field is filled before it is
		// returned.
		loadChatNodes();
		return sharedFilesNode;
	}

	public RestoreFileNode getSharedMediasNode()
	{
		loadChatNodes();
		return sharedMediasNode;
	}

	public RestoreFileNode getMessagesNode()
	{
		loadChatNodes();
		return messagesNode;
	}

	private void loadChatNodes()
	{
		// This only runs while childrenLoaded is false; afterwards the node has no children and
		// the flag is true, so later calls keep the fields as they are.
		if (childrenLoaded)
		{
			return;
		}

		loadChildren();

		Enumeration e = children();
		while (e.hasMoreElements())
		{
			Object child = e.nextElement();
			if (!(child instanceof RestoreFileNode))
			{
				continue;
			}
			RestoreFileNode childNode = (RestoreFileNode) child;
			// Children with no source file are skipped; if two children share a chat type, the
			// later one wins.
			RestoreFile f = childNode.getSourceFile();
			if (f == null)
			{
				continue;
			}

			String type = f.getExtType();
			if ("CHAT_MESSAGES".equals(type))
			{
				messagesNode = childNode;
			}
			else if ("CHAT_SHARED_FILES".equals(type))
			{
				sharedFilesNode = childNode;
			}
			else if ("CHAT_SHARED_MEDIAS".equals(type))
			{
				sharedMediasNode = childNode;
			}
		}

		// Chat nodes are kept in fields only, not as children
		removeAllChildren();
		// The flag is set after the children are removed, so the next chat getter returns at once
		// instead of loading again.
		childrenLoaded = true;
	}

	/**
	 * Both factory hooks go through createChildNode or getChildNode, so nodes built by the base
	 * get this node's restore set and profile.
	 */
	@Override
	protected FileTreeNode createNodeFor(RestoreFile childFile)
	{
		return createChildNode(childFile);
	}

	@Override
	protected ExplorerNode createNodeForObject(Object obj, boolean expand)
	{
		return getChildNode(obj, expand);
	}
}
