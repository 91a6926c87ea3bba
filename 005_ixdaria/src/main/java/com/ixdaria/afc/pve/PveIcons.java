package com.ixdaria.afc.pve;

import com.ixdaria.obcs.IconLoader;

import javax.swing.Icon;

/** Icons of the nodes of a Proxmox VE source: hosts, virtual machines and disks. */
public class PveIcons
{
	public static final Icon SERVER = IconLoader.getIcon("/images/system/node_ex_svr.gif");

	public static final Icon VM = IconLoader.getIcon("/images/node_msvm_vm.gif");

	public static final Icon DISK = IconLoader.getIcon("/images/node_msvm_vhd.gif");
}
