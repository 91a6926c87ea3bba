package com.ixdaria.nas.middleware;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ApiServletTest
{
	static final Path base;

	static
	{
		try
		{
			base = Files.createTempDirectory("nasapi");
			Files.createDirectories(base.resolve("app/tomcat"));
			Files.createDirectories(base.resolve(".obm"));
			Files.createDirectories(base.resolve("nas/vol1/share/docs"));
			Files.writeString(base.resolve("nas/vol1/share/a.txt"), "hello");
			System.setProperty("catalina.base", base.resolve("app/tomcat").toString());
			System.setProperty("com.ixdaria.ani.fsutil.NasFileSystem.root", base.resolve("nas").toString());
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	static JSONObject get(int port, String query) throws Exception
	{
		return new JSONObject(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/api?" + query)).build(),
				HttpResponse.BodyHandlers.ofString()).body());
	}

	@Test
	void listsAFolderOfTheNas() throws Exception
	{
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler ctx = new ServletContextHandler("/");
		ctx.addServlet(ApiServlet.class, "/api");
		server.setHandler(ctx);
		server.start();
		try
		{
			String share = URLEncoder.encode(base.resolve("nas/vol1/share").toString(), StandardCharsets.UTF_8);
			JSONObject list = get(connector.getLocalPort(), "action=list&path=" + share);
			assertEquals(0, list.getInt("code"));
			JSONArray entries = list.getJSONArray("entries");
			assertEquals(2, entries.length());
			assertEquals("a.txt", entries.getJSONObject(0).getString("n"));
			assertEquals(5, entries.getJSONObject(0).getLong("s"));
			assertEquals("D", entries.getJSONObject(1).getString("t"));

			assertEquals(1, get(connector.getLocalPort(), "action=remove&path=" + share).getInt("code"));
		}
		finally
		{
			server.stop();
		}
	}
}
