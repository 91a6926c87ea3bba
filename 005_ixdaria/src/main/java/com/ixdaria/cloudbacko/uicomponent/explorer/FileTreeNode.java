package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.obx.core.profile.OwnerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A node of a restore tree: an entry of the backup set's index (null for the root), listed from
 * the restore profile's file browser, and selected as the profile says. Subclasses make the child
 * nodes and may hide entries.
 */
public abstract class FileTreeNode extends ExplorerNode
{
	protected RestoreProfile profile;
	protected String nodeText;
	protected Icon nodeIcon;
	protected boolean root = false;
	protected boolean visible = true;
	protected boolean restorable = true;
	/** The entries listed under this node; null lists all. Children take it on. */
	protected Predicate<RestoreFile> filter;

	/** A node of a listed entry; the virtual path is the path it was listed under. */
	protected FileTreeNode(RestoreFile file, RestoreProfile profile, String virtualPath)
	{
		this(file, profile, null, file == null ? "" : file.getName(), false, true, true, true);
		if (file != null && virtualPath != null && !virtualPath.isEmpty())
			file.setVirtualPath(virtualPath);
	}

	protected FileTreeNode(RestoreFile file, RestoreProfile profile, Icon icon, String text, boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable)
	{
		super(file);
		this.profile = profile;
		this.root = isRoot;
		this.visible = isVisible;
		this.restorable = isRestorable;
		this.selectable = isSelectable;
		this.nodeText = text;
		this.expandable = file == null || file.isDir();
		this.nodeIcon = icon != null ? icon : UIManager.getIcon(expandable ? "FileView.directoryIcon" : "FileView.fileIcon");
	}

	public RestoreFile getRestoreFile()
	{
		return (RestoreFile) userObject;
	}

	/** Folders sort before files, then by name. */
	public String getSortKey()
	{
		return (expandable ? "0" : "1") + nodeText;
	}

	/** The node of an entry listed under this one. */
	protected abstract FileTreeNode createChildNode(RestoreFile file);

	/** The node of an entry found for this one. */
	protected FileTreeNode createNodeFor(RestoreFile file)
	{
		return createChildNode(file);
	}

	/** The entries under a folder entry (the top folder for the root). */
	protected List<RestoreFile> listChildren(RestoreFile dir)
	{
		return profile.getFileBrowser().listFiles(dir == null ? "/" : dir.getFullPath());
	}

	/** Lists the entries under this one as child nodes, once; true on the call that loads. */
	public boolean loadChildren()
	{
		if (childrenLoaded || !expandable)
			return false;
		populate();
		childrenLoaded = true;
		return true;
	}

	/** Adds the entries under this one as child nodes. */
	@Override
	protected void populate()
	{
		for (FileTreeNode child : listChildNodes())
			add(child);
	}

	/** The shown nodes of the entries under this one, as listed now (none for an entry that is not a folder). */
	protected List<FileTreeNode> listChildNodes()
	{
		List<FileTreeNode> nodes = new ArrayList<FileTreeNode>();
		if (!expandable)
			return nodes;
		for (RestoreFile f : listChildren((RestoreFile) userObject))
		{
			if (filter != null && !filter.test(f))
				continue;
			FileTreeNode child = createChildNode(f);
			child.filter = filter;
			if (child.isVisible())
				nodes.add(child);
		}
		return nodes;
	}

	/**
	 * Adds the backed-up versions of this node's entry, listed in its folder (backupPath), to files
	 * and returns their number.
	 */
	protected int countVersions(RestoreProfile profile, List<RestoreFile> files, String threadId, String backupPath, int dateFrom, int dateTo, OwnerInfo ownerInfo, String user)
	{
		RestoreFile own = getRestoreFile();
		for (RestoreFile f : profile.getFileBrowser().listFiles(backupPath))
		{
			if (own != null && own.getFullPath().equals(f.getFullPath()))
				files.add(f);
		}
		return files.size();
	}

	/** Lists the entries under this one again. */
	public void reload()
	{
		removeAllChildren();
		childrenLoaded = false;
		loadChildren();
	}

	public boolean isVisible()
	{
		return visible;
	}

	protected boolean isRestorable()
	{
		return restorable;
	}

	public boolean isSelectable()
	{
		return selectable;
	}

	/** Marks the node as one that can be restored. */
	public void markAvailable()
	{
		restorable = true;
	}

	@Override
	public boolean isLeaf()
	{
		return !expandable;
	}

	protected boolean isSelected()
	{
		return userObject instanceof RestoreFile && profile.isSelected((RestoreFile) userObject);
	}

	protected boolean isPartial()
	{
		return userObject instanceof RestoreFile && profile.isPartiallySelected((RestoreFile) userObject);
	}

	public Icon getIcon()
	{
		return nodeIcon;
	}

	@Override
	public String toString()
	{
		return nodeText;
	}
}
