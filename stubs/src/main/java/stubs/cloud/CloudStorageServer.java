/*
 * Stand-in for the Microsoft account / Azure AD OAuth endpoints and the OneDrive drive API, on
 * localhost, for the OneDrive clients of part 012 (OAuthProvider, OneDriveService). It signs in
 * any user, hands out and refreshes tokens, and keeps uploaded files in memory.
 * Run: java stubs.cloud.CloudStorageServer [PORT]
 */
package stubs.cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CloudStorageServer
{
	private final HttpServer server;
	private final AtomicInteger seq = new AtomicInteger();
	private final Set<String> codes = new HashSet<>();
	private final Set<String> accessTokens = new HashSet<>();
	private final Set<String> refreshTokens = new HashSet<>();
	/** path without leading slash -> content */
	private final Map<String, byte[]> files = new TreeMap<>();
	private final Map<String, Long> mtimes = new HashMap<>();

	public CloudStorageServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + getPort();
	}

	private synchronized void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
			if (path.endsWith("authorize") || path.endsWith("authorize.srf"))
				authorize(ex, query);
			else if (path.endsWith("token") || path.endsWith("token.srf"))
				token(ex, parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			else if (path.startsWith("/drive/root"))
				drive(ex, path.substring("/drive/root".length()), query);
			else
				send(ex, 404, "{\"error\":{\"code\":\"itemNotFound\",\"message\":\"No such endpoint\"}}");
		}
		catch (RuntimeException e)
		{
			send(ex, 500, "{\"error\":{\"code\":\"generalException\",\"message\":\"" + e + "\"}}");
		}
	}

	/** Signs the user in at once and sends the browser back with a code. */
	private void authorize(HttpExchange ex, Map<String, String> q) throws IOException
	{
		// The Microsoft endpoint shows a sign-in page and sends back any state parameter, but this
		// one redirects at once with a code and no state.
		String redirect = q.get("redirect_uri");
		if (redirect == null || q.get("client_id") == null)
		{
			send(ex, 400, "missing client_id or redirect_uri");
			return;
		}
		String code = "code-" + seq.incrementAndGet();
		codes.add(code);
		ex.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private void token(HttpExchange ex, Map<String, String> f) throws IOException
	{
		String grant = f.get("grant_type");
		// Unlike the real token endpoint, this one does not check the client ID, secret or
		// redirect URI. Each code and refresh token is removed when it is used.
		boolean ok = ("authorization_code".equals(grant) && codes.remove(f.get("code")))
			|| ("refresh_token".equals(grant) && refreshTokens.remove(f.get("refresh_token")));
		if (!ok)
		{
			send(ex, 400, "{\"error\":\"invalid_grant\"}");
			return;
		}
		int n = seq.incrementAndGet();
		// Access tokens are never removed, so they keep working after the announced expires_in.
		accessTokens.add("at-" + n);
		refreshTokens.add("rt-" + n);
		send(ex, 200, "{\"access_token\":\"at-" + n + "\",\"refresh_token\":\"rt-" + n
			+ "\",\"expires_in\":3600,\"token_type\":\"bearer\"}");
	}

	/** /drive/root:/PATH:/content (PUT) and /drive/root[:/PATH:]/children (GET). */
	private void drive(HttpExchange ex, String rest, Map<String, String> q) throws IOException
	{
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : q.get("access_token");
		if (token == null || !accessTokens.contains(token))
		{
			send(ex, 401, "{\"error\":{\"code\":\"unauthenticated\",\"message\":\"Invalid access token\"}}");
			return;
		}
		String item = "";
		String action = rest;
		if (rest.startsWith(":"))
		{
			int end = rest.indexOf(':', 1);
			item = URLDecoder.decode(rest.substring(1, end), StandardCharsets.UTF_8).replaceAll("^/+", "");
			action = rest.substring(end + 1);
		}
		String method = ex.getRequestMethod();
		if ("PUT".equals(method) && action.equals("/content"))
		{
			byte[] data = readAll(ex.getRequestBody());
			files.put(item, data);
			mtimes.put(item, System.currentTimeMillis());
			send(ex, 201, itemJson(item, item.substring(item.lastIndexOf('/') + 1), false));
		}
		else if ("GET".equals(method) && action.equals("/children"))
		{
			// A missing path, or the path of a file, lists as empty with 200 here, where the Graph
			// API answers 404. All children come in one page, with no paging.
			String prefix = "".equals(item) ? "" : item + "/";
			Map<String, Boolean> children = new TreeMap<>();
			for (String p : files.keySet())
			{
				if (!p.startsWith(prefix))
					continue;
				String r = p.substring(prefix.length());
				int slash = r.indexOf('/');
				children.put(slash < 0 ? r : r.substring(0, slash), slash >= 0);
			}
			StringBuilder sb = new StringBuilder("{\"value\":[");
			boolean first = true;
			for (Map.Entry<String, Boolean> c : children.entrySet())
			{
				if (!first)
					sb.append(',');
				first = false;
				sb.append(itemJson(prefix + c.getKey(), c.getKey(), c.getValue()));
			}
			send(ex, 200, sb.append("]}").toString());
		}
		else
			send(ex, 400, "{\"error\":{\"code\":\"invalidRequest\",\"message\":\"" + method + " " + action + "\"}}");
	}

	private String itemJson(String path, String name, boolean folder)
	{
		// Folders get size 0 and an epoch lastModifiedDateTime. The id is the encoded path, not an
		// opaque ID as in OneDrive.
		long size = folder ? 0 : files.get(path).length;
		Long mtime = mtimes.get(path);
		return "{\"id\":\"" + URLEncoder.encode(path, StandardCharsets.UTF_8) + "\",\"name\":\"" + name + "\",\"size\":" + size
			+ (folder ? ",\"folder\":{}" : "") + ",\"lastModifiedDateTime\":\""
			+ Instant.ofEpochMilli(mtime == null ? 0 : mtime) + "\"}";
	}

	private static Map<String, String> parseForm(String s)
	{
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty())
			return m;
		for (String pair : s.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		in.transferTo(bos);
		return bos.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException
	{
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	public static void main(String[] args) throws IOException
	{
		CloudStorageServer s = new CloudStorageServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		s.start();
		System.out.println("Cloud storage stand-in on " + s.getBaseUrl());
	}
}
