/*
 * Drives ObsServerManager against a local ObsServer stub over loopback: each test gets a fresh
 * stub rooted in the JUnit temp folder and a manager pointed at the stub's port. One test walks a
 * trial account through login, profile upload and read-back, policy, advert list and resource
 * fetch, then logout. The other checks that refused calls surface as RestClientException, with the
 * server's code as the message and the HTTP status alongside it.
 */
package com.ixdaria.afc.cloud.obs;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaria.afc.SoftwareVersion;
import com.ixdaria.afc.cloud.CloudSettings;
import com.ixdaria.afc.cloud.restclient.RestClientException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.obs.ObsServer;

class ObsServerManagerTest
{
	/**
	 * Per-test folder the stub serves from; the advert files are written into it after the stub
	 * has started, so the test expects the stub to read them on request.
	 */
	@TempDir
	Path data;

	private ObsServer server;

	private ObsServerManager obs;

	@BeforeEach
	void start() throws Exception
	{
		server = new ObsServer(data.toFile());
		// Port 0 lets the stub bind any free port; the returned port is the one the manager's
		// settings then use.
		int port = server.start(0);
		obs = new ObsServerManager(new CloudSettings("127.0.0.1", port, "/obs/api"), new SoftwareVersion("1.0"));
	}

	@AfterEach
	void stop()
	{
		server.stop();
	}

	/**
	 * Reads a whole stream as UTF-8; try (in) closes the passed-in stream even if reading fails.
	 */
	private static String text(InputStream in) throws Exception
	{
		try (in)
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void trialUserSessionProfilePolicyAndAdverts() throws Exception
	{
		assertTrue(obs.isTrialEnabled());
		// The password holds a non-ASCII letter and a space, so adding and logging in both check
		// that these survive the round trip.
		obs.addTrialUser("alice", "pä ss", "Alice", "alice@example.org");
		assertNotNull(obs.login("alice", "pä ss"));
		obs.setUserProfile("alice", "pä ss", new ByteArrayInputStream("<User name=\"alice\" quota=\"5\"/>".getBytes(StandardCharsets.UTF_8)));
		assertEquals("<User name=\"alice\" quota=\"5\"/>", text(obs.getUserProfile("alice", "pä ss")));
		// No policy was set for the account, so an empty Policy element comes back.
		assertEquals("<Policy/>", text(obs.getUserPolicy("alice", "pä ss")));

		Files.createDirectories(data.resolve("ads"));
		Files.writeString(data.resolve("ads/list.xml"), "<AdList><Ad serial=\"7\"/></AdList>");
		Files.writeString(data.resolve("ads/7"), "image");
		// The default resource is the advert list file itself, returned unchanged.
		assertEquals("<AdList><Ad serial=\"7\"/></AdList>", text(obs.getDefaultResource("alice", "pä ss")));
		// The serial 7 from the advert list fetches the file of that name in the ads folder.
		assertEquals("image", text(obs.getResource("alice", "pä ss", "7")));

		obs.logout("alice", "pä ss");
		// After logout the manager holds no session key.
		assertNull(obs.getSessionKey());
	}

	@Test
	void refusedCallsGiveTheServerCode() throws Exception
	{
		obs.addTrialUser("bob", "secret", "Bob", "bob@example.org");
		// A wrong password is refused with PASSWORD_INCORRECT as the exception message and 401 as
		// its status.
		RestClientException e = assertThrows(RestClientException.class, () -> obs.login("bob", "wrong"));
		assertEquals("PASSWORD_INCORRECT", e.getMessage());
		assertEquals(401, e.getStatus());
		assertEquals("LOGIN_NAME_IS_USED", assertThrows(RestClientException.class, () -> obs.addTrialUser("bob", "x", "B", "b@example.org")).getMessage());

		// The go-trial call returns the server's JSON reply as text; its generated Password is
		// then used to log in.
		JSONObject reply = new JSONObject(obs.addCbkGoTrialUser("cust-1", "carol", "carol@example.org", "Carol Ltd", 30, "123", null));
		assertEquals("carol", reply.getString("Username"));
		assertNotNull(obs.login("carol", reply.getString("Password")));
		// A second go-trial with the same login name is refused even though every other detail
		// differs.
		assertEquals("LOGIN_NAME_IS_USED", assertThrows(RestClientException.class, () -> obs.addCbkGoTrialUser("cust-1", "carol", "c@example.org", "C", 30, "1", null)).getMessage());
	}
}
