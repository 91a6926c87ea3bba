/*
 * Does the same restore-browser work as VMwareDiskRestoreNode, but is built on RestoreFileNode
 * with a FileDecryptSet, and its collectFiles adds start and end dates. It reuses that class's
 * static canSelectNode, attachChildren, removeDuplicateVddk and prepareFiles. Its createFileNode
 * does not probe or tag floppy or disk folders; every child is this class, sharing this node's set
 * and options.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.FileDecryptSet;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreSet;
import com.ixdaria.obc.SimpleNameFilter;
import com.ixdaria.obc.StatusSource;
import com.ixdaria.obc.VSphereObjectKind;
import com.ixdaria.obc.ui.ObcUiResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

public class VMwareRestoreNode extends com.ixdaria.obc.ui.component.panel.explorer.RestoreFileNode
{
	protected StatusSource restoreOptions;

	public VMwareRestoreNode(RestoreFile o, FileDecryptSet dSet, StatusSource restoreOptions, String sRecovery)
	{
		super(o, dSet, sRecovery);
		this.restoreOptions = restoreOptions;
	}

	public VMwareRestoreNode(RestoreFile o, FileDecryptSet dSet, StatusSource restoreOptions, Icon ico, String dispPath, boolean split, boolean add, boolean directory, boolean isDefault)
	{
		super(o, dSet, ico, dispPath, split, add, directory, isDefault);
		this.restoreOptions = restoreOptions;
	}

	protected void restore()
		throws ExplorerException2
	{
		// Follows the same one-VM rule as VMwareDiskRestoreNode.restore: once files are listed, a
		// job that shouldRestore rejects throws the error message.
		if (restoreOptions != null && !restoreOptions.isClosed())
		{
			RestoreFile f = getJob();
			if (restoreSet == null || f == null)
			{
				// Without a set or a job the method returns early and super.restore is never
				// reached.
				return;
			}

			ArrayList<RestoreFile> rfList = restoreSet.getFiles();
			if (rfList != null && !rfList.isEmpty() &&
				!restoreSet.shouldRestore(f))
			{
				throw new ExplorerException2(ObcUiResources.resources.getMessage("VMWARE_RESTORE_ALTERNATE_ALLOW_ONE_VM_ONLY_MSG"));
			}
		}

		super.restore(); // if everything is alright, call super.
	}

	protected String getDisplayPath(RestoreFile o, String restorePath)
	{
		String displayName = o.getDisplayName();
		// A blank or whitespace-only display name falls back to the parent's path-based name.
		if (displayName != null && !"".equals(displayName.trim()))
		{
			return displayName;
		}

		return super.getDisplayPath(o, restorePath);
	}

	protected Icon getIcon(RestoreFile rf, String dispPath)
	{
		if (rf == null)
		{
			return com.ixdaria.afc.ui.SystemFileIcons.FILE_ICON;
		}
		else
		{
			String extType = rf.getExtType();
			// A HYPERVISOR_NODE is looked up by the set's job type, any other node by its full
			// path, each together with extType.
			String jobType = (restoreSet != null && "HYPERVISOR_NODE".equals(extType))?restoreSet.getJobType():rf.getFullPath();
			return JVMwareTreeRestorer.getNodeIcon(jobType, extType);
		}
	}

	protected FileExplorerNode createFileNode(RestoreFile o)
	{
		String sRecovery = "";
		if (userObject instanceof RestoreFile)
		{
			sRecovery = ((RestoreFile)userObject).getFullPath();
		}
		// The cast requires restoreSet to be a FileDecryptSet; any other set type throws
		// ClassCastException.
		return new VMwareRestoreNode(o, (FileDecryptSet)restoreSet, restoreOptions, sRecovery);
	}

	public void addPlaceholderChild()
	{
		// Floppy-drive and hard-disk nodes, and nodes without a RestoreFile, get no placeholder
		// child.
		if (userObject != null && userObject instanceof RestoreFile && !VSphereObjectKind.VmFloppyDrive.toString().equals(((RestoreFile)userObject).getExtType()) &&
			!VSphereObjectKind.VmHardDisk.toString().equals(((RestoreFile)userObject).getExtType()) &&
			!VSphereObjectKind.VddkVmHardDisk.toString().equals(((RestoreFile)userObject).getExtType()))
		{
			super.addPlaceholderChild();
		}
	}

	public boolean isLoadable()
	{
		// Shares the selection rule defined in VMwareDiskRestoreNode.canSelectNode.
		return super.isLoadable() && VMwareDiskRestoreNode.canSelectNode(restoreSet, restoreOptions, userObject);
	}

	public Collection loadChildrenOf(RestoreFile o)
	{
		if (o == null)
		{
			return null;
		}

		// Children come back prepared and linked to o.
		return VMwareDiskRestoreNode.attachChildren(o, super.loadChildrenOf(o));
	}

	protected int countMatches(RestoreSet rSet, List rootNameFilters, String sDate, String sDisp, SimpleNameFilter filter, String sStartDate, String sEndDate, String destPath)
	{
		// Ignores the caller's paging by passing page 0 and size -1, keeps the date range, and
		// then leaves only the newest .vddk entry in the filled list.
		return VMwareDiskRestoreNode.removeDuplicateVddk(rootNameFilters, super.collectFiles(rSet, rootNameFilters, sDate, sDisp, 0, -1, filter, sStartDate, sEndDate, destPath));
	}

	protected int collectFiles(RestoreSet rSet, List toList, String sDate, String sDisp, int pageNo, int pageSize, SimpleNameFilter filter, String sStartDate, String sEndDate, String destPath)
	{
		// Floppy-drive nodes and nodes without a RestoreFile return 0 and add nothing.
		if (userObject != null && userObject instanceof RestoreFile && !VSphereObjectKind.VmFloppyDrive.toString().equals(((RestoreFile)userObject).getExtType()))
		{
			if (VSphereObjectKind.VddkVmHardDisk.toString().equals(((RestoreFile)userObject).getExtType()))
			{
				// Entries collected for VddkVmHardDisk nodes skip prepareFiles.
				return countMatches(rSet, toList, sDate, sDisp, filter, sStartDate, sEndDate, destPath);
			}

			return VMwareDiskRestoreNode.prepareFiles(toList, super.collectFiles(rSet, toList, sDate, sDisp, pageNo, pageSize, filter, sStartDate, sEndDate, destPath));
		}

		return 0;
	}
}
