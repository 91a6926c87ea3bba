package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.backupsets.BackupSetConstants;
import com.ixdaria.obx.core.backup.office365.sharepoint.Office365SharePointOnlineBackupMgr;
import com.ixdaria.obx.core.profile.ExplorerProfile;

import javax.swing.Icon;

/**
 * A node of the restore tree of an Office 365 backup (users, groups, sites, public folders and
 * their items); a click picks it with everything under it.
 */
public class Office365FileTreeNode extends TreeNodeBase
{
	/** The node of an entry listed under the given virtual path. */
	public Office365FileTreeNode(RestoreFile file, RestoreProfile profile, String virtualPath)
	{
		super(file, profile, virtualPath);
	}

	/** How the node lists its entries; the site profile makes only site collections selectable. */
	private ExplorerProfile explorerProfile;

	/**
	 * The node of an object browser: the entry (null for the root) of the restore set, shown with the
	 * icon and name; an uneditable node can't be selected, a hidden one isn't shown, and one off a
	 * good tree isn't restorable. Its children take on the explorer profile.
	 */
	public Office365FileTreeNode(RestoreFile file, BackupSet backupSet, Icon icon, String name, boolean isEditable, boolean isHidden, boolean isGoodTree, boolean isEncryptedByKey, RestoreSet context, ExplorerProfile explorerProfile)
	{
		super(file, context.getProfile(), icon, name, isGoodTree, isEditable);
		this.backupSet = backupSet;
		this.visible = !isHidden;
		this.explorerProfile = explorerProfile;
	}

	public ExplorerProfile getExplorerProfile()
	{
		return explorerProfile;
	}

	public void setExplorerProfile(ExplorerProfile explorerProfile)
	{
		this.explorerProfile = explorerProfile;
	}

	@Override
	public boolean isSelectable()
	{
		if (explorerProfile != null && BackupSetConstants.SITE_PROFILE.equals(explorerProfile.getName()))
			return super.isSelectable() && getRestoreFile() != null && Office365SharePointOnlineBackupMgr.isSitePath(getRestoreFile().getFullPath().replaceFirst("^/", ""));
		return super.isSelectable();
	}

	@Override
	protected FileTreeNode createChildNode(RestoreFile file)
	{
		Office365FileTreeNode child = new Office365FileTreeNode(file, profile, getRestoreFile() == null ? "" : getRestoreFile().getFullPath());
		child.explorerProfile = explorerProfile;
		return child;
	}

	@Override
	protected ExplorerNode createNodeForObject(Object obj, boolean expand)
	{
		return obj instanceof RestoreFile ? createChildNode((RestoreFile) obj) : null;
	}
}
