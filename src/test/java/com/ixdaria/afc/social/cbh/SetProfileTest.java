package com.ixdaria.afc.social.cbh;

import com.ixdaria.afc.social.support.AppContextListener;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class SetProfileTest
{
	/** Starts a private MariaDB server (Debian's mariadb-server) in a folder; returns its process. */
	static Process startMariaDb(Path dir, int port) throws Exception
	{
		String data = dir.resolve("data").toString();
		Process install = new ProcessBuilder("mariadb-install-db", "--no-defaults", "--datadir=" + data, "--auth-root-authentication-method=normal",
				"--user=" + System.getProperty("user.name")).redirectErrorStream(true).redirectOutput(dir.resolve("install.log").toFile()).start();
		assertEquals(0, install.waitFor());
		Process p = new ProcessBuilder("mariadbd", "--no-defaults", "--datadir=" + data, "--socket=" + dir.resolve("sock"), "--port=" + port,
				"--bind-address=127.0.0.1", "--user=" + System.getProperty("user.name")).redirectErrorStream(true)
				.redirectOutput(dir.resolve("server.log").toFile()).start();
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
		p.destroy();
		throw new AssertionError("MariaDB did not start");
	}

	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	static JSONObject post(int port, JSONObject body) throws Exception
	{
		HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/SetProfile"))
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
		return new JSONObject(r.body());
	}

	@Test
	void updatesTheUsersProfileAndRefusesAWrongInstallPassword(@TempDir Path dir) throws Exception
	{
		assumeTrue(new File("/usr/sbin/mariadbd").exists(), "mariadb-server is not installed");
		int dbPort = freePort();
		Process db = startMariaDb(dir, dbPort);
		Server server = new Server();
		try
		{
			String url = "jdbc:mysql://127.0.0.1:" + dbPort + "/cbf?user=root&relaxAutoCommit=true";
			try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + dbPort + "/?user=root"); Statement s = c.createStatement())
			{
				s.executeUpdate("CREATE DATABASE cbf");
				s.executeUpdate("USE cbf");
				try (InputStream in = AppContextListener.class.getResourceAsStream("schema.sql"))
				{
					for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";"))
						if (!sql.isBlank())
							s.executeUpdate(sql);
				}
				s.executeUpdate("INSERT INTO User (ID, InstallPassword) VALUES (7, 'ip7')");
			}

			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			server.addConnector(connector);
			ServletContextHandler ctx = new ServletContextHandler("/");
			ctx.setInitParameter("cbf.db.url", url);
			ctx.addEventListener(new AppContextListener());
			ctx.addServlet(SetProfile.class, "/SetProfile");
			server.setHandler(ctx);
			server.start();
			int port = connector.getLocalPort();

			JSONObject req = new JSONObject().put("Version", "1.0").put("UserID", "7").put("Password", "ip7").put("Profile", "<profile/>")
					.put("CustomEncrypt", "N").put("ClientOS", "Linux").put("CountryID", "HK");
			assertEquals(0, post(port, req).getInt("ResponseCode"));
			JSONObject refused = post(port, req.put("Password", "wrong"));
			assertEquals(1, refused.getInt("ResponseCode"));
			assertTrue(refused.getString("ErrorMessage").contains("7"));

			try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement())
			{
				ResultSet rs = s.executeQuery("SELECT Profile, ClientOS, (SELECT COUNT(*) FROM Log WHERE UserID = 7) FROM User WHERE ID = 7");
				assertTrue(rs.next());
				assertEquals("<profile/>", rs.getString(1));
				assertEquals("Linux", rs.getString(2));
				assertEquals(1, rs.getInt(3));
			}
		}
		finally
		{
			server.stop();
			db.destroy();
			db.waitFor();
		}
	}
}
