package com.ixdaria.afc.pve;

import stubs.pve.PveClient;

import java.util.Arrays;
import java.util.function.Predicate;

/**
 * Builds the tree of a Proxmox VE source from its API: the source, its hosts (only for a set backed
 * up from several hosts), their virtual machines and the machines' disks.
 */
public class PveNodeBuilder
{
	private final PveClient client;

	private final boolean multipleHost;

	private final Integer[] sourceIds;

	/** The virtual machines shown; null shows all. */
	private final Predicate<PveNode> filter;

	public PveNodeBuilder(PveClient client, boolean multipleHost, Integer[] sourceIds, Predicate<PveNode> filter)
	{
		this.client = client;
		this.multipleHost = multipleHost;
		this.sourceIds = sourceIds;
		this.filter = filter;
	}

	public PveNode build()
	{
		PveNode root = new PveNode(null, "ProxmoxVE", null, "Proxmox VE source " + Arrays.toString(sourceIds));
		for (String host : client.getNodes())
		{
			PveNode parent = multipleHost ? new PveNode(PveConstant.NodeType.NODE, host, root, host) : root;
			for (PveClient.Vm vm : client.getVms(host))
			{
				PveNode vmNode = new PveNode(PveConstant.NodeType.VM, vm.name(), parent, "VMID " + vm.vmid() + " on " + host);
				if (filter != null && !filter.test(vmNode))
				{
					parent.getChildren().remove(vmNode);
					continue;
				}
				for (String disk : vm.disks())
					new PveNode(PveConstant.NodeType.VMDISK_FILE, disk, vmNode, disk);
			}
		}
		return root;
	}
}
