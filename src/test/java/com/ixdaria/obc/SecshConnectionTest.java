/*
 * Starts a private OpenSSH server on a free loopback port with its own host key and config,
 * creates a local user with a known password, and opens SecshConnection to it to run commands,
 * copy a file over SCP and check two failure paths. The static fields are set once in startSshd
 * and shared by all tests. The class is skipped unless sshd is installed and the JVM runs as root,
 * which useradd, chpasswd and the /run/sshd folder need.
 */
package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.jscape.inet.ssh.SshException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SSH/SCP channel to an ESX host (SecshConnection), run against an OpenSSH server started on
 * localhost with a test user. Skipped where sshd is not installed or the test is not root.
 */
class SecshConnectionTest
{
	static final String USER = "obcsshtest";
	static final String PASSWORD = "Secsh-Test-1";
	static Process sshd;
	static int port;
	static File dir;

	@BeforeAll
	static void startSshd() throws Exception
	{
		assumeTrue(new File("/usr/sbin/sshd").canExecute() && "root".equals(System.getProperty("user.name")));
		dir = Files.createTempDirectory("sshd").toFile();
		// Creates the user only when id fails, so a second run on the same machine reuses the
		// existing account.
		run("sh", "-c", "id " + USER + " >/dev/null 2>&1 || useradd -m -s /bin/sh " + USER);
		// Sets the password on every run, so the account always matches PASSWORD even if the user
		// already existed.
		run("sh", "-c", "echo '" + USER + ":" + PASSWORD + "' | chpasswd");
		// A fresh ed25519 host key with an empty passphrase in the temp folder.
		run("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", new File(dir, "hostkey").getPath());
		// sshd refuses to start when this privilege separation folder is missing.
		new File("/run/sshd").mkdirs();
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		File config = new File(dir, "sshd_config");
		// Password login only, with keyboard-interactive and PAM off, so the password set by
		// chpasswd is checked directly; the loopback address and a pid file in dir keep this
		// server apart from any system sshd.
		Files.writeString(config.toPath(), "HostKey " + new File(dir, "hostkey") + "\nPasswordAuthentication yes\n"
				+ "KbdInteractiveAuthentication no\nUsePAM no\nListenAddress 127.0.0.1\nPidFile " + new File(dir, "pid") + "\n");
		// -D keeps sshd in the foreground as a child of the test, and -e sends its log to stderr,
		// which is merged into sshd.log.
		sshd = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", config.getPath(), "-p", Integer.toString(port))
				.redirectErrorStream(true).redirectOutput(new File(dir, "sshd.log")).start();
		// Polls up to 50 times, 100 ms apart, until a TCP connect succeeds, that is until sshd is
		// listening.
		for (int i = 0; i < 50; i++)
		{
			try (Socket s = new Socket("127.0.0.1", port))
			{
				return;
			}
			catch (Exception e)
			{
				Thread.sleep(100);
			}
		}
	}

	@AfterAll
	static void stopSshd()
	{
		if (sshd != null)
			sshd.destroy();
	}

	static void run(String... cmd) throws Exception
	{
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor(), String.join(" ", cmd));
	}

	@Test
	void runsCommandsAndCopiesFilesToTheHost() throws Exception
	{
		SecshConnection conn = new SecshConnection("127.0.0.1", port, USER, PASSWORD);
		try
		{
			assertEquals("hello world", conn.exec("echo hello world"));
			// The port in the file name keeps concurrent runs on different ports from writing the
			// same file in /tmp.
			String remote = "/tmp/secsh-" + port + ".vmdk";
			byte[] data = new byte[100000];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) (i * 31);
			// The length is given before any data, because an SCP copy announces the file size up
			// front.
			OutputStream out = conn.getOutputStream(remote, data.length);
			out.write(data);
			out.close();
			// wc -c with redirected input prints only the byte count, which must equal the 100000
			// bytes written.
			assertEquals(Integer.toString(data.length), conn.exec("wc -c < " + remote));
			conn.exec("rm -f " + remote);
		}
		finally
		{
			conn.close2();
		}
	}

	@Test
	void aFailedUploadFailsTheStreamsClose() throws Exception
	{
		SecshConnection conn = new SecshConnection("127.0.0.1", port, USER, PASSWORD);
		try
		{
			// The target folder does not exist, so the remote side rejects the copy; the failure
			// must surface no later than close, as an IOException.
			OutputStream out = conn.getOutputStream("/no-such-dir-" + port + "/disk.vmdk", 100000);
			out.write(new byte[100000]);
			assertThrows(IOException.class, out::close);
		}
		finally
		{
			conn.close2();
		}
	}

	@Test
	void wrongPasswordGivesTheSettingsMessage()
	{
		// The authentication failure must come back as an SshException with a fixed message rather
		// than the server's own text.
		SshException e = assertThrows(SshException.class, () -> new SecshConnection("127.0.0.1", port, USER, "wrong"));
		assertEquals("Cannot connect SSH, please check the SSH settings", e.getMessage());
	}
}
