/*
 * Builds the restore tree of a Hyper-V set from VMRestoreNode entries, which share one RestoreSet
 * and profile. The tree's createFileNode makes the top nodes, and each node makes its own children
 * through createChildNode. Unless the set restores everything, only entries of the "VM_TYPE"
 * extended type can be picked. validateVMFile checks a chosen file against the same rule.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.UiRes;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel.InvalidUserSelectException;

import javax.swing.Icon;

/**
 * The restore tree of a Hyper-V set: hosts, virtual machines and their files. Unless everything may
 * be chosen, only whole virtual machines are picked.
 */
public class VMRestoreTree extends FileTreeBase
{
	public VMRestoreTree(RestoreItemTable table, RestoreSet restoreSet)
	{
		super(table, restoreSet);
	}

	@Override
	protected FileTreeNode createFileNode(RestoreFile file, RestoreProfile profile, Icon nodeIcon, String text, boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable)
	{
		// The isRoot and isVisible flags do not reach the node; only the icon, text and the two
		// permission flags are passed on.
		return new VMRestoreNode(file, profile, nodeIcon, text, isRestorable, isSelectable, restoreSet);
	}

	public static boolean isVMNode(RestoreFile file)
	{
		return "VM_TYPE".equals(file.getExtType());
	}

	public static void validateVMFile(RestoreSet restoreSet, RestoreFile file) throws InvalidUserSelectException
	{
		// A restore-all set accepts any file. Otherwise a non-VM entry makes the wizard stop with
		// a localized message built from two resource keys.
		if (!restoreSet.isRestoreAll() && !isVMNode(file))
		{
			throw new InvalidUserSelectException(UiRes.messages.getMessage("IN_ORIGINAL_AND_ALTERNATE_RESTORATION", UiRes.messages.getMessage("CAN_ONLY_SELECT_VM_NODE_MSG")));
		}
	}

	/** A node of the tree; a click picks it if it may be picked. */
	static class VMRestoreNode extends TreeNodeBase
	{
		private final RestoreSet restoreSet;

		VMRestoreNode(RestoreFile file, RestoreProfile profile, Icon icon, String text, boolean isRestorable, boolean isSelectable, RestoreSet restoreSet)
		{
			super(file, profile, icon, text, isRestorable, isSelectable);
			this.restoreSet = restoreSet;
		}

		VMRestoreNode(RestoreFile file, RestoreProfile profile, String virtualPath, RestoreSet restoreSet)
		{
			super(file, profile, virtualPath);
			this.restoreSet = restoreSet;
		}

		@Override
		public boolean isSelectable()
		{
			// The base rule must allow the node first. Then a node holding anything other than a
			// RestoreFile is refused, and a restricted set accepts only VM_TYPE entries.
			return super.isSelectable() && userObject instanceof RestoreFile && (restoreSet.isRestoreAll() || isVMNode((RestoreFile) userObject));
		}

		@Override
		protected FileTreeNode createChildNode(RestoreFile file)
		{
			// The child records its parent's full path as its virtual path; a node without a file
			// passes an empty path.
			return new VMRestoreNode(file, profile, getRestoreFile() == null ? "" : getRestoreFile().getFullPath(), restoreSet);
		}

		@Override
		protected ExplorerNode createNodeForObject(Object obj, boolean expand)
		{
			// Objects that are not RestoreFile entries give no child node (null).
			return obj instanceof RestoreFile ? createChildNode((RestoreFile) obj) : null;
		}
	}
}
