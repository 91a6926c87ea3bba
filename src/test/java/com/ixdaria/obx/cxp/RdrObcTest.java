/*
 * Exercises the redirector lookup end to end: each test starts its own ObsServer on a free port
 * over a temporary folder holding one user. Each lookup is a bodiless HTTP POST, and RdrObc parses
 * the reply. The server is stopped after every test, so no state carries between them.
 */
package com.ixdaria.obx.cxp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.obs.ObsServer;

/**
 * The redirector lookup: the answer for a user names the backup server that holds it, and an
 * unknown user is refused.
 */
class RdrObcTest
{
	@TempDir
	File data;

	private ObsServer server;

	private int port;

	@BeforeEach
	void start() throws Exception
	{
		server = new ObsServer(data);
		// The port returned here is the one the located server must report in knownUserIsLocated.
		port = server.start(0);
		server.getStore().createUser("alice", "pw", new HashMap<>());
	}

	@AfterEach
	void stop()
	{
		server.stop();
	}

	private InputStream locate(String login) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) URI.create("http://127.0.0.1:" + port + "/rdr/obc/locateObsr.obc?u=" + login).toURL()
			.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// Closing the empty output stream sends the POST with no body before the reply is read.
		c.getOutputStream().close();
		return c.getInputStream();
	}

	@Test
	void knownUserIsLocated() throws Exception
	{
		RdrObc rdr = RdrObc.getNewInstance(locate("alice"));
		assertEquals("http", rdr.getProtocol());
		assertEquals("127.0.0.1", rdr.getHostname());
		assertEquals(port, rdr.getPort());
	}

	@Test
	void unknownUserIsRefused()
	{
		// The lookup for a login that was never created must fail while the reply is parsed.
		assertThrows(RdrObc.NoSuchUserException.class, () -> RdrObc.getNewInstance(locate("nobody")));
	}
}
