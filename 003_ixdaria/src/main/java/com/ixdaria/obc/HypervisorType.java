package com.ixdaria.obc;

import java.io.File;

/**
 * The VMware products a VMware backup set can name. The name is what a backup set stores as its
 * hypervisor type; the ordinal indexes the per-type defaults (VMHost.DEFAULT_PORTS and the
 * DebugFlags arrays), so the order is fixed.
 */
public enum HypervisorType
{
	VM_VCENTER("VMware vCenter", true),
	VM_ESX_V2("VMware ESX", true),
	VM_ESXI_V2("VMware ESXi", true),
	VM_VCENTER_V2("VMware vCenter/ESXi", true),
	VM_SERVER2("VMware Server 2", true),
	VM_SERVER1("VMware Server", false),
	VM_WORKSTATION("VMware Workstation", false),
	VM_WORKSTATION8("VMware Workstation 8", false),
	VM_PLAYER("VMware Player", false),
	VM_FUSION("VMware Fusion", false),
	VM_FUSION5("VMware Fusion 5", false);

	private final String name;
	private final boolean remote;

	HypervisorType(String name, boolean remote)
	{
		this.name = name;
		this.remote = remote;
	}

	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return name;
	}

	/** vmrun of a local product prints its version line when run without arguments. */
	public boolean isVersionSupported()
	{
		return !remote;
	}

	/** The host type that vmrun takes with its -T option. */
	public String getTypeName()
	{
		switch (this)
		{
			case VM_WORKSTATION: case VM_WORKSTATION8: return "ws";
			case VM_PLAYER: return "player";
			case VM_FUSION: case VM_FUSION5: return "fusion";
			case VM_SERVER1: return "server1";
			case VM_SERVER2: return "server";
			case VM_ESX_V2: case VM_ESXI_V2: return "esx";
			default: return "vc";
		}
	}

	/** A type reached over the network (vCenter, ESX/ESXi, Server 2) needs nothing installed here. */
	public boolean isRemote()
	{
		return remote;
	}

	/**
	 * A remote type is always usable; a local product (Workstation, Player, Fusion, Server 1) is
	 * usable when its vmrun program is found on the PATH of this machine.
	 */
	public boolean isInstalledLocally(String host)
	{
		if (remote)
			return true;
		String path = System.getenv("PATH");
		if (path == null)
			return false;
		for (String dir : path.split(File.pathSeparator))
		{
			if (new File(dir, "vmrun").isFile() || new File(dir, "vmrun.exe").isFile())
				return true;
		}
		return false;
	}

	/**
	 * A remote type logs in with a user name; a local product needs none.
	 */
	public boolean accepts(String user)
	{
		return !remote || (user != null && user.length() > 0);
	}

	/**
	 * A remote type keeps an inventory of its VMs: a VM is taken out of it before its files are
	 * restored and added back afterwards. A local product has none to update.
	 */
	public boolean supportsInventory()
	{
		return remote;
	}

	public boolean needsUnregister()
	{
		return supportsInventory();
	}

	/** Every product but the Player can take a snapshot of a VM. */
	public boolean isSnapshotSupported()
	{
		return this != VM_PLAYER;
	}

	/**
	 * A host reached over the network keeps an inventory that a restored VM is taken out of
	 * before its files are replaced.
	 */
	public boolean canRemoveFromInventory()
	{
		return remote;
	}

	public boolean isValid()
	{
		return isInstalledLocally(null);
	}

	public boolean isRunnable()
	{
		return isValid();
	}

	public String toString()
	{
		return name;
	}

	public static HypervisorType fromName(String name) throws ConfigException
	{
		for (HypervisorType type : values())
		{
			if (type.name.equalsIgnoreCase(name) || type.name().equals(name))
				return type;
		}
		throw new ConfigException("Unknown VMware type '" + name + "'");
	}
}
