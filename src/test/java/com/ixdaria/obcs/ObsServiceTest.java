/*
 * Starts an HTTP server on the loopback interface that records the method, path, query and two
 * headers of the request it receives and answers with a short body. It then sends one request
 * through ObsService and checks the body it reads back and each recorded value. The server is
 * stopped in the finally block, so a failed assertion still frees its port.
 */
package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.ixdaria.afc.cloud.ServerSettings;
import com.sun.net.httpserver.HttpServer;

/**
 * A REST request to the backup server: POST to the path and method, the caller's parameters in
 * the query, the client information and the session token as headers.
 */
class ObsServiceTest
{
	@Test
	void postsParamsAsQueryAndClientInfoAsHeaders() throws Exception
	{
		Map<String, String> seen = new HashMap<>();
		// Port 0 lets the system pick a free port, read back through getAddress when the settings
		// are built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			seen.put("method", ex.getRequestMethod());
			seen.put("path", ex.getRequestURI().getPath());
			seen.put("query", ex.getRequestURI().getQuery());
			seen.put("token", ex.getRequestHeaders().getFirst("X-Auth-Token"));
			seen.put("ver", ex.getRequestHeaders().getFirst("ver"));
			byte[] b = "done".getBytes(StandardCharsets.UTF_8);
			// The declared length must equal the bytes written, or the client would wait for more
			// data or get a cut-off body.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		try
		{
			ObsService obs = new ObsService(new ObsClient("tok-1"),
				new ServerSettings("127.0.0.1", server.getAddress().getPort(), false, null));
			// TreeMap keeps keys in sorted order; with a single key the expected query is exactly
			// that one pair.
			Map<String, String> params = new TreeMap<>();
			params.put("bset", "1001");
			InputStream in = obs.performStreamRequest("/obs/api", "listBackupJob", params);
			assertEquals("done", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertEquals("POST", seen.get("method"));
			assertEquals("/obs/api/listBackupJob", seen.get("path"));
			assertEquals("bset=1001", seen.get("query"));
			assertEquals("tok-1", seen.get("token"));
			assertEquals(AppInfo.version, seen.get("ver"));
		}
		finally
		{
			server.stop(0);
		}
	}
}
