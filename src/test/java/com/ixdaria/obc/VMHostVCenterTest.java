package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.vsphere.VSphereServer;

/**
 * The vCenter inventory as a VMware backup set browses it: a host opened by VMHost.open on the
 * vCenter stand-in, its VMs listed by listVSphere.
 */
class VMHostVCenterTest
{
	@TempDir
	File dir;

	@Test
	void listsTheVmsOfTheVCenter() throws Exception
	{
		Files.writeString(new File(dir, "vcenter.properties").toPath(), "user=admin\npassword=secret\n");
		Files.writeString(new File(dir, "inventory.txt").toPath(), String.join("\n",
			"Folder group-d1 - Datacenters",
			"Datacenter datacenter-2 group-d1 DC1 vmFolder=group-v3 hostFolder=group-h4 datastoreFolder=group-s5 networkFolder=group-n6",
			"Folder group-v3 datacenter-2 vm",
			"Folder group-h4 datacenter-2 host",
			"Folder group-s5 datacenter-2 datastore",
			"Folder group-n6 datacenter-2 network",
			"Folder group-v7 group-v3 web",
			"VirtualMachine vm-10 group-v7 web01 vmPathName=[ds1]%20web01/web01.vmx",
			"VirtualMachine vm-11 group-v3 db01 vmPathName=[ds1]%20db01/db01.vmx"));
		VSphereServer server = new VSphereServer(dir);
		int port = server.start(0);
		try
		{
			VMHostVCenter host = (VMHostVCenter) VMHost.open("127.0.0.1", "admin", "secret", Integer.toString(port), "", null,
				HypervisorType.VM_VCENTER);
			host.connect();
			Collection leaves = host.listVSphere();
			List<String> vms = new ArrayList<String>();
			for (Object leaf : leaves)
			{
				if (leaf instanceof VmConfig) vms.add(((InventoryObject) leaf).getDisplayName());
			}
			assertEquals(List.of("db01", "web01"), vms.stream().sorted().toList());
			host.close();
		}
		finally
		{
			server.stop();
		}
	}
}
