package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obx.core.profile.ProfileFilter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

/**
 * A restore tree node over an entry of a restore set: shown by its display name, described by the
 * set's path formatter, its children listed and searched through the set's file browser.
 */
public abstract class BaseFileNode extends TreeNodeBase
{
	protected RestoreSet restoreSet;

	/** The wizard's restore set that the choices of the tree go to. */
	protected RestoreSet restoreSettings;

	private String displayName;

	/** Where the shown entry really is, when the node shows another entry than its own. */
	private String pathInfo;

	protected BaseFileNode()
	{
		super(null, null, null);
		expandable = false;
		selectable = false;
	}

	/** The node of an entry listed under the given virtual path. */
	protected BaseFileNode(RestoreFile r, RestoreSet rs, String virtualPath, RestoreSet settings)
	{
		super(r, rs == null ? null : rs.getProfile(), virtualPath);
		init(rs, settings);
	}

	protected BaseFileNode(RestoreFile r, RestoreSet rs, Icon icon, String displayName, boolean expandable, boolean selectable, boolean highlighted, boolean disabled, RestoreSet settings)
	{
		super(r, rs == null ? null : rs.getProfile(), icon, displayName, !disabled, selectable);
		this.expandable = expandable;
		this.displayName = displayName;
		init(rs, settings);
	}

	private void init(RestoreSet rs, RestoreSet settings)
	{
		this.restoreSet = rs;
		this.restoreSettings = settings;
		this.selectable = selectable && isSelectable(getFile());
		if (displayName == null)
			nodeText = getDisplayText();
	}

	public RestoreFile getFile()
	{
		return (RestoreFile) userObject;
	}

	public RestoreFile getSourceFile()
	{
		return getFile();
	}

	protected boolean isSelectable(RestoreFile r)
	{
		return r != null;
	}

	protected String getFileDescription(RestoreFile r)
	{
		return r.getFullPath();
	}

	/** The pattern the name is shown in; {0} is the entry's name. */
	public String getNameFormat()
	{
		return "{0}";
	}

	public String formatName(RestoreFile f, String format)
	{
		if (f == null)
			return "";
		String name = f.getDisplayName() == null || f.getDisplayName().isEmpty() ? f.getName() : f.getDisplayName();
		return MessageFormat.format(format, name);
	}

	public String getDisplayText()
	{
		return displayName != null ? displayName : formatName(getFile(), getNameFormat());
	}

	/** An empty name shows the entry's own name. */
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName == null || displayName.isEmpty() ? null : displayName;
		this.nodeText = getDisplayText();
	}

	public void setPathInfo(String pathInfo)
	{
		this.pathInfo = pathInfo;
	}

	/** Tells that a node shown as the entry shown stands for the entry at path. */
	protected String createPathInfo(RestoreFile shown, String path)
	{
		return formatName(shown, getNameFormat()) + " - " + path;
	}

	public String getToolTipText()
	{
		if (pathInfo != null)
			return pathInfo;
		return getFile() == null ? null : getFileDescription(getFile());
	}

	public List<RestoreFile> listChildFiles(RestoreFile f)
	{
		return loadFiles(restoreSet, f, null);
	}

	@Override
	protected List<RestoreFile> listChildren(RestoreFile dir)
	{
		return listChildFiles(dir);
	}

	/**
	 * Adds the entries under rf to the container, down to level folders (-1 for all) and until it
	 * holds maxEntries (-1 for no limit); returns the number added.
	 */
	protected int collectFiles(RestoreSet rs, List<RestoreFile> container, RestoreFile rf, int level, int maxEntries, ProfileFilter cParam)
	{
		int count = 0;
		for (RestoreFile f : loadFiles(rs, rf, cParam))
		{
			if (maxEntries != -1 && container.size() >= maxEntries)
				break;
			container.add(f);
			count++;
			if (f.isDir() && level != 1)
				count += collectFiles(rs, container, f, level == -1 ? -1 : level - 1, maxEntries, cParam);
		}
		return count;
	}

	/** Adds the entries under path whose names hold the search filter; returns the number added. */
	protected int collectMatchingFiles(RestoreSet rs, List<RestoreFile> container, String path, String searchFilter, int level, int maxEntries, ProfileFilter cParam, String virtualPath)
	{
		return collectResults(container, rs.getFileBrowser().search(rs.getSearchScope(), container, path, searchFilter, level, maxEntries, "ALL", cParam, virtualPath, ""));
	}

	protected int collectResults(List<RestoreFile> container, List<RestoreFile> found)
	{
		container.addAll(found);
		return found.size();
	}

	/** Adds the nodes of the entries under this one to the container; returns the number found. */
	public int addChildNodes(Collection<TreeNode> container, int level, int maxEntries, ProfileFilter cParam)
	{
		List<RestoreFile> files = new ArrayList<RestoreFile>();
		int count = collectFiles(restoreSet, files, getFile(), level, maxEntries, cParam);
		for (RestoreFile f : files)
			container.add(createNodeFor(f));
		return count;
	}
}
