package com.ixdaria.obcs;

import java.util.ArrayList;
import java.util.List;

import com.ixdaria.obx.core.restore.file.RestoreEntry;
import com.ixdaria.obx.core.restore.file.RestoreJobControl;

/**
 * A VM started by Run Direct: its id and name, and its virtual disks, read through redirect files
 * from its restore file set until the restore has written them.
 */
public class VmInstance
{
	private final String vmId;
	private final String displayName;
	private final CloudHyperVFileSet fileSet;
	private final List<RestoreEntry> disks;
	private final ArrayList<RedirectFile> redirectFiles = new ArrayList<RedirectFile>();

	public VmInstance(String vmId, String displayName, CloudHyperVFileSet fileSet, List<RestoreEntry> disks)
	{
		this.vmId = vmId;
		this.displayName = displayName;
		this.fileSet = fileSet;
		this.disks = new ArrayList<RestoreEntry>(disks);
	}

	public String getVmId() { return vmId; }

	public String getDisplayName() { return displayName; }

	public ArrayList<RedirectFile> getRedirectFiles() { return redirectFiles; }

	/**
	 * Makes a redirect file for each virtual disk, with an empty placeholder at its path.
	 */
	public void createRedirectFiles(RestoreJobControl obxJobCtrl) throws java.io.IOException
	{
		for (RestoreEntry disk : disks)
		{
			RedirectFile rf;
			try
			{
				rf = fileSet.createVirtualDiskEntry(disk);
			}
			catch (Exception e)
			{
				throw new java.io.IOException(e.getMessage(), e);
			}
			if (rf == null)
				continue;
			java.io.File f = new java.io.File(rf.getPath());
			f.getParentFile().mkdirs();
			f.createNewFile();
			redirectFiles.add(rf);
		}
	}

	/**
	 * The VM keeps its disks when the restore has written all of them; the files (handed back in
	 * files) are then no longer redirected. Returns whether the VM could be resumed so.
	 */
	public boolean resume(RunDirectVmManager vmManager, RestoreJobControl obxJobCtrl, ArrayList<RedirectFile> files,
		String vmNameOrGUID)
	{
		for (RedirectFile rf : redirectFiles)
			if (!rf.isRestored())
				return false;
		files.addAll(redirectFiles);
		return true;
	}

	public boolean equals(Object o)
	{
		return o instanceof VmInstance && vmId.equals(((VmInstance) o).vmId);
	}

	public int hashCode()
	{
		return vmId.hashCode();
	}
}
