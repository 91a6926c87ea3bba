/*
 * Starts a throwaway MariaDB server for tests. start checks for the binaries, initialises a data
 * folder, picks a port, writes an init script and launches the server, then polls until the server
 * accepts connections. The caller keeps the returned object and calls stop to end the process.
 */
package com.ixdaria.cloudbacko;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A private MariaDB server (Debian's mariadb-server) started in a test's folder, with one user
 * (password "secret", all rights) and an empty database "sales". A test is skipped where the server
 * is not installed.
 */
public class MariaDbTestServer
{
	public final Process process;
	public final int port;

	private MariaDbTestServer(Process process, int port)
	{
		this.process = process;
		this.port = port;
	}

	public static MariaDbTestServer start(Path dir, String user) throws Exception
	{
		// assumeTrue ends the test as skipped, not failed, when either binary is missing.
		assumeTrue(new File("/usr/sbin/mariadbd").canExecute() && new File("/usr/bin/mariadb-install-db").canExecute());
		File data = dir.resolve("data").toFile();
		// Install output goes to install.log, and a non-zero exit code fails the test here.
		assertEquals(0, new ProcessBuilder("/usr/bin/mariadb-install-db", "--no-defaults", "--user=root", "--datadir=" + data,
			"--auth-root-authentication-method=normal").redirectErrorStream(true).redirectOutput(dir.resolve("install.log").toFile()).start().waitFor());
		int port;
		// Binding port 0 lets the system choose a free port. The socket is closed again so the
		// server can take that port.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		// Removes anonymous accounts before creating the named user, who may connect from any
		// host.
		Path init = Files.writeString(dir.resolve("init.sql"), "DELETE FROM mysql.global_priv WHERE User='';\nFLUSH PRIVILEGES;\n"
			+ "CREATE USER '" + user + "'@'%' IDENTIFIED BY 'secret';\nGRANT ALL ON *.* TO '" + user + "'@'%';\nCREATE DATABASE sales;\n");
		Process server = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", "--user=root", "--datadir=" + data, "--port=" + port,
			"--bind-address=127.0.0.1", "--socket=" + dir.resolve("mysqld.sock"), "--pid-file=" + dir.resolve("mysqld.pid"),
			"--init-file=" + init).redirectErrorStream(true).redirectOutput(dir.resolve("server.log").toFile()).start();
		// Makes up to 300 tries 100 ms apart, about 30 seconds in all. The first connection that
		// succeeds means the server is listening.
		for (int i = 0; i < 300; i++)
		{
			try (Socket s = new Socket("127.0.0.1", port))
			{
				return new MariaDbTestServer(server, port);
			}
			catch (Exception e)
			{
				Thread.sleep(100);
			}
		}
		server.destroy();
		// fail throws, so the return only satisfies the compiler. The server log is put in the
		// failure message.
		return fail("MariaDB did not start: " + Files.readString(dir.resolve("server.log")));
	}

	public void stop() throws Exception
	{
		// waitFor makes sure the process has exited before the test folder is removed.
		process.destroy();
		process.waitFor();
	}
}
