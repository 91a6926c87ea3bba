/*
 * Builds the restore tree of a Linux bare-metal set. createFileNode turns every entry, the root
 * included, into a BareMetalNode, and each node makes its own children through createChildNode. A
 * child's type is read from the prefix of its file name: info files stay in the tree but are
 * marked not visible, and every node shows its name without the prefix. Before the wizard goes on,
 * checkSelection refuses a device restore on a host without bare-metal support.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.ObcRes;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.NixBareMetalSupport;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel.InvalidUserSelectException;
import com.ixdaria.obx.core.backup.nixbaremetal.Constant;

import javax.swing.Icon;

/**
 * The restore tree of a Linux bare-metal set: the backed-up device images. The info files the
 * restore reads by itself are not shown. Devices are restored only on a recovery host; elsewhere
 * only the raw image files can be restored.
 */
public class BareMetalRestoreTree extends FileTreeBase
{
	public BareMetalRestoreTree(RestoreItemTable table, RestoreSet restoreSet)
	{
		super(table, restoreSet);
	}

	public boolean isItemSelected()
	{
		// Reads the profile's selected files, not the tree's check boxes, so a selection counts
		// even if its nodes were never loaded.
		return !restoreSet.getProfile().getSelectedFiles().isEmpty();
	}

	public void checkSelection(RestoreSet restoreSet) throws InvalidUserSelectException
	{
		// Refused only when both hold: the restore is not of raw files and bare-metal support is
		// off; a raw-file restore always passes.
		if (!restoreSet.isRawFileRestore() && !NixBareMetalSupport.enabled)
			throw new InvalidUserSelectException(ObcRes.messages.getMessage("BS_NIX_BARE_METAL_RUN_RESTORE_BY_RECOVERY_MEDIA"));
	}

	@Override
	protected FileTreeNode createFileNode(RestoreFile file, RestoreProfile profile, Icon nodeIcon, String text, boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable)
	{
		// The root, restorable and selectable flags are dropped, so every node is built the same
		// way whatever the caller passes.
		return new BareMetalNode(file, profile, nodeIcon, text, isVisible);
	}

	static class BareMetalNode extends TreeNodeBase
	{
		BareMetalNode(RestoreFile file, RestoreProfile profile, Icon icon, String text, boolean isVisible)
		{
			super(file, profile, icon, text, true, true);
			// Visibility is the one per-node flag kept; createChildNode sets it to false for info
			// files.
			this.visible = isVisible;
		}

		@Override
		protected FileTreeNode createChildNode(RestoreFile file)
		{
			// The name's prefix gives the node type, e.g. an info-file prefix makes info true and
			// the node hidden.
			boolean info = Constant.NodeType.parseTypeByName(file.getName()) == Constant.NodeType.INFO_FILE;
			return new BareMetalNode(file, profile, null, Constant.NodeType.removePrefix(file.getName()), !info);
		}

		@Override
		protected ExplorerNode createNodeForObject(Object obj, boolean expand)
		{
			// Any object that is not a RestoreFile gets no node (null).
			return obj instanceof RestoreFile ? createChildNode((RestoreFile) obj) : null;
		}
	}
}
