/*
 * Builds a VM's file lists once, in the constructor, from its virtual hardware and its file
 * layout. Flat version 2 disk backings become primary disk entries, and independent-mode ones are
 * also noted by host path. Raw device mappings only raise a flag and add no entry. From the
 * layout, config files join the primary list, disk descriptors and extents are skipped because the
 * disks came from the devices, and all other types go to the secondary list. The getters then
 * filter or search these lists.
 */
package com.ixdaria.obc;

import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualMachineFileLayoutExFileInfo;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The files of a virtual machine as its host lists them: the primary files (configuration and
 * disks) and the secondary ones (nvram, logs, snapshot data ...). Disks in an independent mode
 * are told apart, since a snapshot does not cover them; raw device mappings are noted.
 */
public class VmFileSet
{
	private final String vmPath;
	private final String folderName;
	private final ArrayList<FileEntry> primary = new ArrayList<FileEntry>();
	private final ArrayList<FileEntry> secondary = new ArrayList<FileEntry>();
	private final ArrayList independentDisks = new ArrayList();
	private ArrayList excludedDisks = new ArrayList();
	private boolean rawDisks = false;

	public VmFileSet(String vmPath, VMHostVCenter manager, VirtualMachine vm, HypervisorType serverType)
	{
		this.vmPath = vmPath;
		// With "[ds1] vms/web01/web01.vmx" the datastore prefix and then the file name are cut,
		// leaving "vms/web01", whose last segment "web01" becomes the folder that starts every
		// backup path.
		this.folderName = folderOf(vmPath);
		boolean hasConfig = false;
		try
		{
			VirtualDevice[] devices = vm.getConfig().getHardware().getDevice();
			for (int i = 0; devices != null && i < devices.length; i++)
			{
				if (!(devices[i] instanceof VirtualDisk)) continue;
				Object backing = devices[i].getBacking();
				String label = devices[i].getDeviceInfo() != null ? devices[i].getDeviceInfo().getLabel() : null;
				if (backing instanceof VirtualDiskRawDiskMappingVer1BackingInfo)
				{
					rawDisks = true;
				}
				else if (backing instanceof VirtualDiskFlatVer2BackingInfo)
				{
					VirtualDiskFlatVer2BackingInfo flat = (VirtualDiskFlatVer2BackingInfo) backing;
					String mode = flat.getDiskMode();
					// Independent disks still join the primary list; only setExcludedDisks keeps
					// them out of getPrimaryFiles.
					if (mode != null && mode.startsWith("independent"))
					{
						independentDisks.add(flat.getFileName());
					}
					primary.add(entry(flat.getFileName(), "diskDescriptor", label));
				}
			}
			VirtualMachineFileLayoutExFileInfo[] files = vm.getLayoutEx() != null ? vm.getLayoutEx().getFile() : null;
			for (int i = 0; files != null && i < files.length; i++)
			{
				FileEntry e = entry(files[i].getName(), files[i].getType(), null);
				if ("config".equals(files[i].getType()))
				{
					primary.add(e);
					hasConfig = true;
				}
				else if (!"diskDescriptor".equals(files[i].getType()) && !"diskExtent".equals(files[i].getType()))
				{
					secondary.add(e);
				}
			}
			// Without a layout, the VM path itself stands in as the config entry.
			if (files == null && vmPath != null)
			{
				primary.add(entry(vmPath, "config", null));
			}
		}
		catch (Exception e)
		{
			// On any failure the entries already gathered are kept, and the VM path is added as
			// config only if the layout had not already supplied one.
			if (vmPath != null && !hasConfig) primary.add(entry(vmPath, "config", null));
		}
	}

	private FileEntry entry(String fileName, String type, String label)
	{
		String name = fileName;
		// Only the host name after the last '/' or ']' is kept, so "[ds1] web01/web01_1.vmdk"
		// becomes "web01/web01_1.vmdk" when folderName is "web01".
		int pos = Math.max(name.lastIndexOf('/'), name.lastIndexOf(']'));
		name = (pos >= 0 ? name.substring(pos + 1) : name).trim();
		return new FileEntry(fileName, folderName + "/" + name, type, label);
	}

	private static String folderOf(String vmxPath)
	{
		if (vmxPath == null) return "";
		String p = vmxPath;
		int end = p.indexOf(']');
		if (p.startsWith("[") && end > 0) p = p.substring(end + 1).trim();
		int slash = p.lastIndexOf('/');
		p = slash >= 0 ? p.substring(0, slash) : "";
		slash = p.lastIndexOf('/');
		return slash >= 0 ? p.substring(slash + 1) : p;
	}

	public ArrayList getIndependentDisks()
	{
		return independentDisks;
	}

	public void setExcludedDisks(ArrayList excluded)
	{
		// A null list means nothing is excluded; the list passed in is kept, not copied.
		this.excludedDisks = excluded == null ? new ArrayList() : excluded;
	}

	public boolean hasRawDisks()
	{
		return rawDisks;
	}

	/**
	 * The configuration file and the disks, without the excluded disks.
	 */
	public SortedSet getPrimaryFiles()
	{
		TreeSet set = new TreeSet();
		for (FileEntry e : primary)
		{
			// Exclusion matches the host file name, not the backup path, and the TreeSet keeps
			// only one of any entries that FileEntry's ordering treats as equal.
			if (!excludedDisks.contains(e.getFileName())) set.add(e);
		}
		return set;
	}

	/**
	 * The file the query names, among all files of the VM; null when it has none such.
	 */
	public FileEntry find(FileQuery query)
	{
		// Primary entries are searched first, and excluded disks are still found here.
		for (FileEntry e : primary)
		{
			if (query.matches(e)) return e;
		}
		for (FileEntry e : secondary)
		{
			if (query.matches(e)) return e;
		}
		return null;
	}

	public SortedSet getSecondaryFiles()
	{
		return new TreeSet(secondary);
	}
}
