/*
 * Opens VMHost on a vSphere server from the test stubs that serves an inventory written to a text
 * file before each test, then checks the VM list, a VM link written and read back, and a refused
 * login. Each test gets its own server on a free port, started in start and stopped in stop. The
 * inventory holds one datacenter DC1, a host esx1 and two VMs, web01 and db01, in its vm folder.
 */
package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vmware.vim25.ManagedObjectReference;

import stubs.vsphere.VSphereServer;

/**
 * The vCenter inventory as a VMware backup set browses it: a host opened by VMHost.open on the
 * vCenter stand-in, its VMs listed by listVSphere.
 */
class VMHostVCenterTest
{
	@TempDir
	File dir;

	/**
	 * Walks the tree as the VMware source tree does: each node's sorted children.
	 */
	private static void collectVms(Collection items, List<String> vms)
	{
		// Walks depth-first: a VmConfig is a leaf whose display name is collected, and any other
		// item is treated as an InventoryObject whose sorted children are walked; a null list
		// counts as empty, so a node without children ends that branch.
		for (Object o : items == null ? List.of() : items)
		{
			if (o instanceof VmConfig)
				vms.add(((VmConfig) o).getDisplayName());
			else
				collectVms(((InventoryObject) o).getSortedChildren(), vms);
		}
	}

	private VSphereServer server;

	private String port;

	@BeforeEach
	void start() throws Exception
	{
		// The credentials the server accepts; the tests that log in successfully use the same
		// pair.
		Files.writeString(new File(dir, "vcenter.properties").toPath(), "user=admin\npassword=secret\n");
		// Each line gives type, id, parent id, name and optional key=value properties; a parent of
		// "-" marks the root, and the space in a VM's datastore path is written as %20.
		Files.writeString(new File(dir, "inventory.txt").toPath(), String.join("\n",
			"Folder group-d1 - Datacenters",
			"Datacenter datacenter-2 group-d1 DC1 vmFolder=group-v3 hostFolder=group-h4 datastoreFolder=group-s5 networkFolder=group-n6",
			"Folder group-v3 datacenter-2 vm",
			"Folder group-h4 datacenter-2 host",
			"Folder group-s5 datacenter-2 datastore",
			"Folder group-n6 datacenter-2 network",
			"ComputeResource domain-s7 group-h4 esx1 resourcePool=resgroup-8 host=host-9,",
			"HostSystem host-9 domain-s7 esx1.local",
			"ResourcePool resgroup-8 domain-s7 Resources vm=vm-10,vm-11",
			"VirtualMachine vm-10 group-v3 web01 vmPathName=[ds1]%20web01/web01.vmx resourcePool=resgroup-8 host=host-9",
			"VirtualMachine vm-11 group-v3 db01 vmPathName=[ds1]%20db01/db01.vmx resourcePool=resgroup-8 host=host-9"));
		server = new VSphereServer(dir);
		// start(0) lets the server choose a free port, which is then passed as a string to
		// VMHost.open.
		port = Integer.toString(server.start(0));
	}

	@AfterEach
	void stop()
	{
		server.stop();
	}

	@Test
	void listsTheVmsOfTheVCenter() throws Exception
	{
		// the login that open checked the host on stays for the job
		VMHostVCenter host = (VMHostVCenter) VMHost.open("127.0.0.1", "admin", "secret", port, "", null, HypervisorType.VM_VCENTER);
		List<String> vms = new ArrayList<String>();
		collectVms(host.listVSphere(), vms);
		// The names are paths of datacenter, vm folder and VM; sorting the collected list makes
		// the check independent of the order of the walk.
		assertEquals(List.of("/DC1/vm/db01", "/DC1/vm/web01"), vms.stream().sorted().toList());
		host.close();
	}

	/** A VM link written by a backup and read back for a restore is valid, also for a "%" in the VM's file name. */
	@Test
	void vmLinkReadBackIsValid() throws Exception
	{
		// Stops the server so that the inventory file can gain a third VM before a new server
		// reads it.
		server.stop();
		// Appends vm-12, whose datastore path holds another "%" sequence besides the escaped
		// space, the case named in the test's comment.
		Files.writeString(new File(dir, "inventory.txt").toPath(),
			"\nVirtualMachine vm-12 group-v3 app vmPathName=[ds1]%20app%41/app.vmx resourcePool=resgroup-8 host=host-9", StandardOpenOption.APPEND);
		server = new VSphereServer(dir);
		port = Integer.toString(server.start(0));
		VMHostVCenter host = (VMHostVCenter) VMHost.open("127.0.0.1", "admin", "secret", port, "", null, HypervisorType.VM_VCENTER);
		// Writing and reading the link share one context built from the open host.
		ConnectionContext context = ConnectionContext.create(host);
		ManagedObjectReference vm = new ManagedObjectReference();
		vm.setType("VirtualMachine");
		vm.setVal("vm-12");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Writes a link to vm-12, then reads it into a link made with no reference, so the VM's
		// identity comes only from the bytes.
		new ManagedEntityLink(context, vm).write(new DataOutputStream(bytes));
		ManagedEntityLink link = new ManagedEntityLink(context, (ManagedObjectReference) null);
		link.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// The link read back must count as valid and carry vm-12's id.
		assertTrue(link.isValid());
		assertEquals("vm-12", link.getReference().getVal());
		host.close();
	}

	@Test
	void refusesAWrongPassword()
	{
		// With a wrong password, open must throw with the server's refusal text in its message.
		Exception e = assertThrows(Exception.class, () -> VMHost.open("127.0.0.1", "admin", "wrong", port, "", null, HypervisorType.VM_VCENTER));
		assertTrue(e.getMessage().contains("incorrect user name or password"), e.getMessage());
	}
}
