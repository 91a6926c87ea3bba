/*
 * Creates a trial user on the stub backup server through AddCbkGoTrialUserCmd and checks that a
 * second request with the same details is refused. The ProjectInfo gets an ObsServerManager
 * pointed at the stub's port on the loopback address, and both commands share that project. The
 * first call must yield a password and a user that exists in the server's store; the second must
 * throw TrialAccountExistException.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.SoftwareVersion;
import com.ixdaria.afc.cloud.CbsSetting;
import com.ixdaria.afc.cloud.obs.ObsServerManager;
import com.ixdaria.core.ProjectInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.obs.ObsServer;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AddCbkGoTrialUserCmdTest
{
	@Test
	void createsTrialUserAndRefusesUsedLoginName(@TempDir Path home) throws Exception
	{
		ObsServer server = new ObsServer(home.resolve("obs").toFile());
		int port = server.start(0);
		try
		{
			Files.writeString(home.resolve("product.properties"), "product=CbkGo\nversion=1.0\n");
			ProjectInfo project = new ProjectInfo(home.toString(), home.resolve("user").toString());
			// The CbsSetting aims the server manager at the stub's loopback address and bound
			// port.
			project.setObsManager(new ObsServerManager(new CbsSetting("127.0.0.1", port, false, null), new SoftwareVersion("1.0")));

			AddCbkGoTrialUserCmd cmd = new AddCbkGoTrialUserCmd(project, "cust1", "bob", "bob@example.com", "Bob Co", 30, "555", "web");
			cmd.createTrialUser();
			assertNotNull(cmd.getPassword());
			// The name is taken from the command rather than assumed to be "bob", and existence is
			// checked in the stub's store.
			assertTrue(server.getStore().userExists(cmd.getUsername()));

			AddCbkGoTrialUserCmd again = new AddCbkGoTrialUserCmd(project, "cust1", "bob", "bob@example.com", "Bob Co", 30, "555", "web");
			// Same customer, name and e-mail as before, so the login name is already used.
			assertThrows(TrialAccountExistException.class, again::createTrialUser);
		}
		finally
		{
			server.stop();
		}
	}
}
