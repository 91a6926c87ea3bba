package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obx.core.profile.ProfileFileFilter;
import com.ixdaria.obx.core.profile.ProfileFilter;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import javax.swing.Icon;

/**
 * A restore tree node whose check box selects its entry, with everything under it, in the restore
 * profile. Subclasses make the nodes of the entries under it.
 */
public abstract class TreeNodeBase extends FileTreeNode
{
	protected TreeNodeBase(RestoreFile file, RestoreProfile profile, String virtualPath)
	{
		super(file, profile, virtualPath);
	}

	protected TreeNodeBase(RestoreFile file, RestoreProfile profile, Icon icon, String text, boolean isRestorable, boolean isSelectable)
	{
		super(file, profile, icon, text, false, true, isRestorable, isSelectable);
	}

	/** The entries under a folder entry of the set (the top for null) that the filter keeps (all for null), in its order. */
	public static List<RestoreFile> loadFiles(RestoreSet rs, RestoreFile dir, ProfileFilter filter)
	{
		List<RestoreFile> files = rs.getFileBrowser().listFiles(dir == null ? "/" : dir.getFullPath());
		if (filter != null)
		{
			ProfileFileFilter accept = filter.createFileFilter(false, Locale.getDefault(), "", "", "", "");
			files.removeIf(f -> !accept.accept(f));
			filter.sort(files);
		}
		return files;
	}

	protected void ensureChildrenLoaded()
	{
		loadChildren();
	}

	protected boolean isCheckedState()
	{
		return profile != null && isSelected();
	}

	protected boolean isPartiallyChecked()
	{
		return profile != null && isPartial();
	}

	@Override
	protected int getCheckState()
	{
		return selectionState(isCheckedState(), isPartiallyChecked());
	}

	/** A click: an unticked node is selected with everything under it; any other is cleared. */
	public void selectAllState()
	{
		if (getCheckState() == 0)
			checkAll();
		else
			selected();
	}

	/** Selects the entry with everything under it. */
	protected void checkAll()
	{
		RestoreFile f = getRestoreFile();
		clearBelow(f);
		if (!profile.isSelected(f))
			profile.getSelectedFiles().add(f);
	}

	/** Clears the selection of the entry and of everything under it. */
	protected void selected()
	{
		RestoreFile f = getRestoreFile();
		clearBelow(f);
		if (profile.isSelected(f))
			profile.getDeselectedFiles().add(f);
	}

	private void clearBelow(RestoreFile f)
	{
		String path = f.getFullPath();
		String prefix = path.endsWith("/") ? path : path + "/";
		Predicate<RestoreFile> below = x -> x.getFullPath().equals(path) || x.getFullPath().startsWith(prefix);
		profile.getSelectedFiles().removeIf(below);
		profile.getDeselectedFiles().removeIf(below);
	}

	/** The node of a loaded child object. */
	protected abstract ExplorerNode createNodeForObject(Object obj, boolean expand);

	@Override
	protected ExplorerNode createChild(Object userObject, boolean childrenLoadable)
	{
		return createNodeForObject(userObject, childrenLoadable);
	}
}
