/*
 * Runs the web application in an embedded Jetty server against a private MariaDB and calls it over
 * HTTP. Setup runs once per class. It creates the cbf database from the app's schema.sql, seeds
 * user 7, gives root a password and builds an APP_HOME tree with one file backup set. It then
 * starts the web app from its webapp folder with the database URL overridden. One test posts
 * SetProfile requests and reads the stored profile back from the database. The other lists a
 * folder through /api and starts a backup job, polling the destination until the file appears.
 */
package com.ixdaria.afc.social.cbh;

import com.ixdaria.afc.social.support.AppContextListener;
import com.ixdaria.cloudbacko.DaemonBackupRestoreTest;
import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** The web application as README starts it (jetty:run): its web.xml and the built classes in a Jetty web app, MariaDB behind it. */
class WebAppTest
{
	@TempDir
	static Path dir;
	static Process db;
	static Server server;
	/**
	 * URL with root's password, used by the tests to read back stored profiles.
	 */
	static String dbUrl;
	static int port;

	@BeforeAll
	static void start() throws Exception
	{
		// The class is skipped, not failed, where the MariaDB server binary is absent.
		assumeTrue(new File("/usr/sbin/mariadbd").exists(), "mariadb-server is not installed");
		int dbPort = SetProfileTest.freePort();
		db = SetProfileTest.startMariaDb(dir, dbPort);
		// Carries the password cbf, which only works after the ALTER USER step below.
		dbUrl = "jdbc:mysql://127.0.0.1:" + dbPort + "/cbf?user=root&password=cbf";
		// Connects as root before its password is set, so no password is given here.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + dbPort + "/?user=root"); Statement s = c.createStatement())
		{
			s.executeUpdate("CREATE DATABASE cbf");
			s.executeUpdate("USE cbf");
			try (InputStream in = AppContextListener.class.getResourceAsStream("schema.sql"))
			{
				// Strips whole-line -- comments, then splits the text on semicolons into
				// statements; blank pieces, such as the tail after the last semicolon, are
				// skipped.
				for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";"))
					if (!sql.isBlank())
						s.executeUpdate(sql);
			}
			// Seeds user 7 with install password ip7, which the SetProfile test authenticates
			// with.
			s.executeUpdate("INSERT INTO User (ID, InstallPassword) VALUES (7, 'ip7')");
			// README's database step: the user of web.xml gets its password.
			s.executeUpdate("ALTER USER root@localhost IDENTIFIED BY 'cbf'");
		}
		// APP_HOME as ApiHandler reads it: catalina.base is APP_HOME/tomcat, the setting home is APP_HOME/../.obm.
		Files.createDirectories(dir.resolve("nas/app/tomcat"));
		// A five-byte file holding alpha, plus a symbolic link to it, are the two entries the list
		// test expects.
		Files.writeString(Files.createDirectories(dir.resolve("src")).resolve("a.txt"), "alpha");
		Files.createSymbolicLink(dir.resolve("src/b-link"), dir.resolve("src/a.txt"));
		// Profile with one FILE set s1 whose source is src and whose destination is dest, both
		// inside the temp folder, so startJob can back up a.txt.
		Files.writeString(Files.createDirectories(dir.resolve("nas/.obm/config")).resolve("profile.json"), "{\"id\":\"u1\",\"name\":\"alice\",\"backupSets\":[{\"id\":\"s1\",\"name\":\"Docs\",\"type\":\"FILE\","
				+ "\"workingDir\":\"" + dir.resolve("work") + "\",\"sources\":[\"" + dir.resolve("src") + "\"],\"destinations\":[{\"id\":\"d1\",\"topDir\":\"" + dir.resolve("dest") + "\"}]}]}");
		// Set before the web app starts.
		System.setProperty("catalina.base", dir.resolve("nas/app/tomcat").toString());
		// Only the database's address differs from web.xml (the test's MariaDB has no fixed port).
		Path override = Files.writeString(dir.resolve("override-web.xml"), "<web-app xmlns=\"https://jakarta.ee/xml/ns/jakartaee\" version=\"6.0\"><context-param>"
				+ "<param-name>cbf.db.url</param-name><param-value>jdbc:mysql://127.0.0.1:" + dbPort + "/cbf</param-value></context-param></web-app>");

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		// This path and target/classes below are both relative to the working directory of the
		// test run.
		WebAppContext app = new WebAppContext("002_com/src/main/webapp", "/");
		app.addOverrideDescriptor(override.toString());
		// The web app loads the built classes itself, as jetty:run does (its own ApiHandler reads catalina.base).
		app.setExtraClasspath("target/classes");
		// Makes server.start throw if the web app fails to start, so setup fails instead of the
		// tests meeting error pages.
		app.setThrowUnavailableOnStartupException(true);
		server.setHandler(app);
		server.start();
		// The connector was given no port, so it bound a free one; the real port can only be read
		// after start.
		port = connector.getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception
	{
		// The null checks cover a setup that stopped early, such as the skip when MariaDB is
		// absent.
		if (server != null)
			server.stop();
		if (db != null)
		{
			db.destroy();
			// Waits for the database process to exit so that its files are released before the
			// temp folder is removed.
			db.waitFor();
		}
	}

	/**
	 * Parses the reply body as JSON whatever the HTTP status.
	 */
	static JSONObject send(HttpRequest.Builder request) throws Exception
	{
		return new JSONObject(HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body());
	}

	static JSONObject api(String query) throws Exception
	{
		return send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/api?" + query)));
	}

	static String profileOf7() throws Exception
	{
		try (Connection c = DriverManager.getConnection(dbUrl); Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT Profile FROM User WHERE ID = 7"))
		{
			// Assumes the row exists, since user 7 is seeded in setup.
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void setProfileStoresAndUpdatesTheProfileOfAUser() throws Exception
	{
		JSONObject req = new JSONObject().put("Version", "1.0").put("UserID", "7").put("Password", "ip7").put("Profile", "<profile v='1'/>")
				.put("CustomEncrypt", "N").put("ClientOS", "Linux").put("CountryID", "HK");
		HttpRequest.Builder post = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/SetProfile"));
		// ResponseCode 0 means accepted; this first call stores a profile for the seeded user.
		assertEquals(0, send(post.POST(HttpRequest.BodyPublishers.ofString(req.toString()))).getInt("ResponseCode"));
		assertEquals("<profile v='1'/>", profileOf7());
		// The same builder and JSON object are reused; put replaces Profile, so the second call
		// updates the stored value.
		assertEquals(0, send(post.POST(HttpRequest.BodyPublishers.ofString(req.put("Profile", "<profile v='2'/>").toString()))).getInt("ResponseCode"));
		assertEquals("<profile v='2'/>", profileOf7());
		// A wrong password yields ResponseCode 1 and leaves the stored profile unchanged.
		assertEquals(1, send(post.POST(HttpRequest.BodyPublishers.ofString(req.put("Password", "wrong").put("Profile", "x").toString()))).getInt("ResponseCode"));
		assertEquals("<profile v='2'/>", profileOf7());
	}

	@Test
	void apiListsAFolderAndBacksUpASet() throws Exception
	{
		JSONObject list = api("action=list&path=" + dir.resolve("src"));
		assertEquals(0, list.getInt("code"));
		JSONObject file = null, link = null;
		// Any entry not named a.txt is taken as the link, since src holds only two entries.
		for (Object o : list.getJSONArray("entries"))
			if (((JSONObject) o).getString("n").equals("a.txt"))
				file = (JSONObject) o;
			else
				link = (JSONObject) o;
		assertEquals("F", file.getString("t"));
		// Size 5 is the byte length of alpha.
		assertEquals(5, file.getLong("s"));
		assertEquals("L", link.getString("t"));
		// For a link, l holds the path of its target.
		assertEquals(dir.resolve("src/a.txt").toString(), link.getString("l"));

		// The backup completes after this reply, so the loop below polls for it.
		assertEquals("0", api("action=startJob&backupSetId=s1").get("code"));
		String backedUp = null;
		// Polls up to 100 times at 100 ms, about 10 seconds, until the destination yields the
		// file's content; read throws until the backup has written it.
		for (int i = 0; i < 100 && !"alpha".equals(backedUp); i++)
		{
			Thread.sleep(100);
			try
			{
				backedUp = DaemonBackupRestoreTest.read(dir.resolve("dest").toFile(), "s1", dir.resolve("src/a.txt").toString());
			}
			catch (Exception e)
			{
				// not written yet
			}
		}
		assertEquals("alpha", backedUp);
		// An unknown set id gives code 1.
		assertEquals("1", api("action=startJob&backupSetId=none").get("code"));
	}
}
