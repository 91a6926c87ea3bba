/*
 * A restore-browser node for VM backups, built on FileExplorerNode. While restoreOptions is open
 * it blocks adding a VM that the restore set refuses, and it limits which nodes can be selected.
 * It picks names and icons from the RestoreFile's extended type, and tags device folders under a
 * VM as a floppy drive or a hard disk by reading their first entry. Listed children are linked to
 * their parent and prepared. For VddkVmHardDisk folders every match is fetched and only the newest
 * .vddk entry is kept. Its static helpers are shared with VMwareRestoreNode.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreSet;
import com.ixdaria.obc.SimpleNameFilter;
import com.ixdaria.obc.Snapshot;
import com.ixdaria.obc.StatusSource;
import com.ixdaria.obc.VMHost;
import com.ixdaria.obc.VSphereObjectKind;
import com.ixdaria.obc.ui.ObcUiResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

public class VMwareDiskRestoreNode extends com.ixdaria.obc.ui.component.panel.explorer.FileExplorerNode
{
	/**
	 * When non-null and open, this enables the one-VM rule in restore and the stricter checks in
	 * canSelectNode; when null or closed, those checks do not apply.
	 */
	protected StatusSource restoreOptions;

	public VMwareDiskRestoreNode(RestoreFile o, RestoreSet rSet, StatusSource restoreOptions, String sRecovery)
	{
		super(o, rSet, sRecovery);
		this.restoreOptions = restoreOptions;
	}

	public VMwareDiskRestoreNode(RestoreFile o, RestoreSet rSet, StatusSource restoreOptions, Icon ico, String dispPath, boolean split, boolean add, boolean directory, boolean isDefault)
	{
		super(o, rSet, ico, dispPath, split, add, directory, isDefault);
		this.restoreOptions = restoreOptions;
	}

	protected void restore()
		throws ExplorerException2
	{
		if (restoreOptions != null && !restoreOptions.isClosed())
		{
			RestoreFile f = getJob();
			// With no set or no job, the method returns before super.restore, so nothing is
			// restored.
			if (restoreSet == null || f == null)
			{
				return;
			}

			ArrayList<RestoreFile> rfList = restoreSet.getFiles();
			// An empty file list lets the first VM through; after that, shouldRestore must accept
			// f or the error message is thrown.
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
		// A display name that is blank after trimming falls back to the parent's path-based name.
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
			// A HYPERVISOR_NODE is looked up by the set's job type; any other node is looked up by
			// its full path. Both lookups also use extType.
			String jobType = (restoreSet != null && "HYPERVISOR_NODE".equals(extType))?restoreSet.getJobType():rf.getFullPath();
			return JVMwareTreeRestorer.getNodeIcon(jobType, extType);
		}
	}

	protected FileExplorerNode createFileNode(RestoreFile o)
	{
		String sRecovery = "";
		boolean vanilla = false, bIsVddk = false;
		if (userObject instanceof RestoreFile)
		{
			sRecovery = ((RestoreFile)userObject).getFullPath();
			// vanilla is true when this node's full path ends with the non-empty name
			// Snapshot.getVmName returns for it.
			String rootFileName = Snapshot.getVmName(sRecovery);
			if (rootFileName != null && !"".equals(rootFileName))
			{
				vanilla = sRecovery.endsWith(rootFileName);
				bIsVddk = VSphereObjectKind.VddkVm.toString().equals(((RestoreFile)userObject).getExtType());
			}
		}
		String type = o.getExtType();

		// Only directory children of such a node whose type is not already a floppy or disk kind
		// are probed. One entry is requested (page 1, size 1). A name ending in .flp marks a
		// floppy drive; anything else marks a hard disk, or VddkVmHardDisk when the parent is a
		// VddkVm. The type is written into o itself.
		if (vanilla && o.isDir() && !VSphereObjectKind.VmFloppyDrive.toString().equals(type) &&
			!VSphereObjectKind.VmHardDisk.toString().equals(type) &&
			!VSphereObjectKind.VddkVmHardDisk.toString().equals(type))
		{
			// a search is needed to tell whether this device node is a floppy drive or a hard disk
			ArrayList<RestoreFile> rfList = new ArrayList<RestoreFile>();
			collectFiles(restoreSet, rfList, o.getCanonicalPath(), o.getVirtualPath(), 1, 1, null, o.getFullBackupJob());
			// When the probe finds no entry, the type is left unchanged.
			if (rfList.size() > 0)
			{
				RestoreFile rf = rfList.get(0);
				if (rf.getFullPath().endsWith(".flp"))
				{
					o.setExtType(VSphereObjectKind.VmFloppyDrive.toString());
				}
				else
				{
					if (bIsVddk)
					{
						o.setExtType(VSphereObjectKind.VddkVmHardDisk.toString());
					}
					else
					{
						o.setExtType(VSphereObjectKind.VmHardDisk.toString());
					}
				}
			}
		}
		return new VMwareDiskRestoreNode(o, restoreSet, restoreOptions, sRecovery);
	}

	public void addPlaceholderChild()
	{
		// Floppy-drive and hard-disk nodes, and nodes without a RestoreFile, never get a
		// placeholder child.
		if (userObject != null && userObject instanceof RestoreFile && !VSphereObjectKind.VmFloppyDrive.toString().equals(((RestoreFile)userObject).getExtType()) &&
			!VSphereObjectKind.VmHardDisk.toString().equals(((RestoreFile)userObject).getExtType()) &&
			!VSphereObjectKind.VddkVmHardDisk.toString().equals(((RestoreFile)userObject).getExtType()))
		{
			super.addPlaceholderChild();
		}
	}

	/**
	 * The checks run in this order. A null set or a non-runnable job type gives true. A VddkFile
	 * gives false. With no open status source the result is true. With an open source: anything
	 * other than a RestoreFile is false, a Vm is true, a VddkVm is true only when the source is
	 * ready, and any other type is false.
	 */
	public static boolean canSelectNode(RestoreSet rSet, StatusSource tempStatusSource, Object userObject)
	{
		// Returns true if this is non VMware style job
		if (rSet == null || !VMHost.isRunnableType(rSet.getJobType()))
		{
			return true;
		}

		if (userObject instanceof RestoreFile && VSphereObjectKind.VddkFile.toString().equals(((RestoreFile)userObject).getExtType()))
		{
			return false;
		}

		if (tempStatusSource != null && !tempStatusSource.isClosed())
		{
			if (!(userObject instanceof RestoreFile))
			{
				return false;
			}

			if (VSphereObjectKind.Vm.toString().equals(((RestoreFile)userObject).getExtType()))
			{
				return true; // always allow file selection
			}

			return (tempStatusSource.isReady() && VSphereObjectKind.VddkVm.toString().equals(((RestoreFile)userObject).getExtType()));
		}
		else
		{
			return true;
		}
	}

	public boolean isLoadable()
	{
		// VMwareRestoreNode applies the same rule through this static method.
		return super.isLoadable() && canSelectNode(restoreSet, restoreOptions, userObject);
	}

	/**
	 * Prepares each child and points it at parent, changing the objects in place, and returns the
	 * same collection. A null in either argument gives null. Every element must be a RestoreFile,
	 * or the cast throws.
	 */
	public static Collection attachChildren(RestoreFile parent, Collection children)
	{
		if (parent == null || children == null)
		{
			return null;
		}

		// attach the parent to each child
		Iterator iter = children.iterator();
		RestoreFile child = null;
		while(iter.hasNext())
		{
			child = (RestoreFile)iter.next();
			JVMwareTreeRestorer.prepareRestoreFile(child);
			child.setParentRestoreFile(parent);
		}
		return children;
	}

	public Collection loadChildrenOf(RestoreFile o)
	{
		if (o == null)
		{
			return null;
		}

		return attachChildren(o, super.loadChildrenOf(o));
	}

	/**
	 * Keeps only the newest VddkFile entry whose name ends in .vddk (any case), judged by
	 * getLongBackupJob, and removes the rest from the list in place, lowering count once per
	 * removal. Ties go to the later entry. For example, with A(5), B(7), C(6): B replaces A, C is
	 * older than B, and only B remains, with count lowered by 2.
	 */
	protected static int removeDuplicateVddk(List toCollect, int count)
	{
		if (toCollect == null || toCollect.isEmpty())
		{
			return count;
		}

		RestoreFile rf = null;
		RestoreFile latestVddkFile = null;
		for(int i=0; i<toCollect.size(); i++)
		{
			rf = (RestoreFile)toCollect.get(i);
			// Check for duplicate vddk file
			if (VSphereObjectKind.VddkFile.toString().equals(rf.getExtType()) &&
				rf.getName().toLowerCase().endsWith(".vddk"))
			{
				if (latestVddkFile == null)
				{
					// First VDDK file of particular VM
					latestVddkFile = rf;
				}
				else
				{
					// Duplicate VDDK file of particular VM is found
					if (rf.getLongBackupJob() >= latestVddkFile.getLongBackupJob())
					{
						// remove previous VDDK file and replace it with newest VDDK
						if (toCollect.remove(latestVddkFile))
						{
							// The earlier entry sat before i, so the current one shifted down a
							// place; stepping i back keeps the next entry from being skipped.
							i--; // Refresh index for removed previous VDDK file
							count--;
						}
						latestVddkFile = rf;
					}
					else
					{
						// remove outdated VDDK file
						if (toCollect.remove(rf))
						{
							// Removing rf moves the next entry into index i, so i steps back to
							// visit it.
							i--; // Refresh index for removed outdated VDDK file
							count--;
						}
					}
				}
			}
		}
		return count;
	}

	protected int countMatches(RestoreSet rSet, List rootNameFilters, String sDate, String sDisp, SimpleNameFilter filter, String destPath)
	{
		// Ignores the caller's paging and calls the parent with page 0 and size -1. The list
		// parameter named rootNameFilters is the output list that gets filled and then
		// deduplicated.
		return removeDuplicateVddk(rootNameFilters, super.collectFiles(rSet, rootNameFilters, sDate, sDisp, 0, -1, filter, destPath));
	}

	/**
	 * Runs prepareRestoreFile on each collected file and returns count unchanged.
	 */
	protected static int prepareFiles(List toList, int count)
	{
		if (toList != null && !toList.isEmpty())
		{
			// prepare each collected file
			Iterator iter2 = toList.iterator();
			RestoreFile rf = null;
			while (iter2.hasNext())
			{
				rf = (RestoreFile)iter2.next();
				JVMwareTreeRestorer.prepareRestoreFile(rf);
			}
		}
		return count;
	}

	protected int collectFiles(RestoreSet rSet, List toList, String sDate, String sDisp, int pageNo, int pageSize, SimpleNameFilter filter, String destPath)
	{
		// Floppy-drive nodes and nodes without a RestoreFile list nothing and return 0.
		if (userObject != null && userObject instanceof RestoreFile && !VSphereObjectKind.VmFloppyDrive.toString().equals(((RestoreFile)userObject).getExtType()))
		{
			if (VSphereObjectKind.VddkVmHardDisk.toString().equals(((RestoreFile)userObject).getExtType()))
			{
				// VddkVmHardDisk nodes ignore pageNo and pageSize, and their entries do not pass
				// through prepareFiles.
				return countMatches(rSet, toList, sDate, sDisp, filter, destPath);
			}

			return prepareFiles(toList, super.collectFiles(rSet, toList, sDate, sDisp, pageNo, pageSize, filter, destPath));
		}

		return 0;
	}
}
