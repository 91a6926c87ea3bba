/*
 * Opens a vCenter connection on a server whose inventory has only the root folder, sets an
 * ErrorHandler that records reports, and asks for the size of a datastore file that does not
 * exist. getSize returns 0, and exactly one error is reported, named accessFail, with the file's
 * path as its instance name.
 */
package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.vsphere.VSphereServer;

/**
 * A VMware backup hands its connection an ErrorHandler (VMwareBackupHelper passes itself): a file
 * the vCenter cannot give is reported to it as "accessFail", which fails the VM's spooling.
 */
class VMwareErrorReportTest
{
	@TempDir
	File dir;

	@Test
	void reportsAnUnreadableFileToTheJob() throws Exception
	{
		Files.writeString(new File(dir, "vcenter.properties").toPath(), "user=admin\npassword=secret\n");
		// Only the root folder exists, so no datastore file can be found.
		Files.writeString(new File(dir, "inventory.txt").toPath(), "Folder group-d1 - Datacenters\n");
		VSphereServer server = new VSphereServer(dir);
		String port = Integer.toString(server.start(0));
		try
		{
			VMHostVCenter host = (VMHostVCenter) VMHost.open("127.0.0.1", "admin", "secret", port, "", null, HypervisorType.VM_VCENTER);
			// The listener is set after connect and before the size request, so the failure of
			// that request reaches it.
			host.connect();
			List<ErrorDetail> errors = new ArrayList<ErrorDetail>();
			host.setListener(new ErrorHandler()
			{
				// Only reportError records anything; the other methods do nothing.
				public void reportError(ErrorDetail detail) { errors.add(detail); }
				public void clearError(ErrorDetail detail) { }
				public String formatError(ErrorDetail detail) { return null; }
				public void logEvent(String name, int mode) { }
				public boolean isEnabled() { return false; }
			});
			assertEquals(0L, host.getSize("[ds1] web01/web01-flat.vmdk"));
			assertEquals(1, errors.size());
			assertEquals("accessFail", errors.get(0).getName3());
			assertEquals("[ds1] web01/web01-flat.vmdk", errors.get(0).getInstanceName());
			host.close();
		}
		finally
		{
			// The server is stopped in finally so that a failed assertion does not leave it
			// running.
			server.stop();
		}
	}
}
