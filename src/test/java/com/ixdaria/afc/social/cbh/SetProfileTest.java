/*
 * Starts a throwaway MariaDB server in a given folder. It initialises a data folder, then runs the
 * server as the current OS user on loopback at the given port, and polls until JDBC connects.
 */
package com.ixdaria.afc.social.cbh;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Helpers of the web application tests (WebAppTest): a private MariaDB server. */
class SetProfileTest
{
	/** Starts a private MariaDB server (Debian's mariadb-server) in a folder; returns its process. */
	static Process startMariaDb(Path dir, int port) throws Exception
	{
		String data = dir.resolve("data").toString();
		Process install = new ProcessBuilder("mariadb-install-db", "--no-defaults", "--datadir=" + data, "--auth-root-authentication-method=normal",
				"--user=" + System.getProperty("user.name")).redirectErrorStream(true).redirectOutput(dir.resolve("install.log").toFile()).start();
		// Stops at once if initialising the data folder failed; its output is kept in install.log.
		assertEquals(0, install.waitFor());
		Process p = new ProcessBuilder("mariadbd", "--no-defaults", "--datadir=" + data, "--socket=" + dir.resolve("sock"), "--port=" + port,
				"--bind-address=127.0.0.1", "--user=" + System.getProperty("user.name")).redirectErrorStream(true)
				.redirectOutput(dir.resolve("server.log").toFile()).start();
		// Polls up to 100 times at 200 ms, about 20 seconds, until a root connection opens; the
		// connection is only a readiness probe and is closed at once.
		for (int i = 0; i < 100; i++)
		{
			try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port + "/?user=root"))
			{
				return p;
			}
			catch (Exception e)
			{
				Thread.sleep(200);
			}
		}
		// On timeout the server process is stopped so that it does not outlive the test.
		p.destroy();
		throw new AssertionError("MariaDB did not start");
	}

	/**
	 * Asks the OS for a free port by binding port 0, then closes the socket so the caller can bind
	 * that port itself.
	 */
	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}
}
