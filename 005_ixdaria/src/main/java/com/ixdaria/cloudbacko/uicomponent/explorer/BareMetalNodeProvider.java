package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.Disk;
import com.ixdaria.cloudbacko.Partition;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.NixBareMetalSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * The tree of a Linux bare-metal source: the machine ("/dev"), its disks and their partitions, and
 * its volume groups with their logical volumes and physical volumes (shown only). A node's path in
 * the set is its parent's path and its name, e.g. "/dev/sda/sda1" or "/dev/vg0/root".
 */
public class BareMetalNodeProvider
{
	/** A node: its name, its path in the set (null when it cannot be selected), icon and children. */
	public static class Entry
	{
		final String name;

		final String path;

		final Icon icon;

		final List<Entry> children = new ArrayList<Entry>();

		Entry(Entry parent, String name, String path, Icon icon)
		{
			this.name = name;
			this.path = path;
			this.icon = icon;
			if (parent != null)
				parent.children.add(this);
		}
	}

	private final NixBareMetalSource source;

	private final Entry root = new Entry(null, "/dev", "/dev", NixBareMetalExplorer.fileIcon);

	public BareMetalNodeProvider(NixBareMetalSource source)
	{
		this.source = source;
		if (source == null)
			return;
		for (Disk disk : source.getDisks().values())
		{
			Entry d = new Entry(root, disk.getName(), "/dev/" + disk.getName(), NixBareMetalExplorer.fileIcon);
			for (Partition p : disk.getPartitions())
				new Entry(d, p.getName(), d.path + "/" + p.getName(), NixBareMetalExplorer.fileIcon);
		}
		if (source.getLogicalVolumes().isEmpty())
			return;
		Entry groups = new Entry(root, "Volume Groups", null, NixBareMetalExplorer.vgsIcon);
		for (Map.Entry<String, List<String>> vg : source.getLogicalVolumes().entrySet())
		{
			Entry g = new Entry(groups, vg.getKey(), "/dev/" + vg.getKey(), NixBareMetalExplorer.vgIcon);
			for (String pv : source.getPhysicalVolumes().get(vg.getKey()))
				new Entry(g, pv, null, NixBareMetalExplorer.pvIcon);
			for (String lv : vg.getValue())
				new Entry(g, lv, "/dev/" + vg.getKey() + "/" + lv, NixBareMetalExplorer.lvIcon);
		}
	}

	public Entry getRoot()
	{
		return root;
	}

	public Icon getRootIcon()
	{
		return root.icon;
	}

	public String getRootName()
	{
		return root.name;
	}

	/** The whole machine can be chosen once its devices are read. */
	public boolean isRootSelectable()
	{
		return source != null;
	}

	public boolean isRootForcedSelectable()
	{
		return false;
	}
}
