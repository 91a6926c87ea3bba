/*
 * Stand-in for the REST side of the backup server (the user, policy, advertisement, session and
 * JSON action calls that afc.cloud.obs.ObsService sends). It keeps its users, profiles, policies,
 * keys and adverts as files in a data folder, and answers from what it holds; its files (such as
 * the clients' logs under db/ClientLogs) are listed and served by path for a mirror-down.
 * Run alone: java stubs.obs.ObsRestHandler DATA_DIR PORT  (serves every path on that port).
 */
package stubs.obs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Users live in DATA_DIR/users/NAME/user.properties (password, alias, email, timezone, language),
 * with profile.xml, policy.xml, destinations.txt, keys.json and encryption-SETID.xml beside it;
 * sessions in DATA_DIR/sessions.properties; adverts in DATA_DIR/ads (list.xml and one file per
 * serial); JSON actions are stored as DATA_DIR/actions/NAME.json. A file DATA_DIR/trial-disabled
 * turns trial sign-up off. Headers named X-RSW-custom-encode-* carry URL-encoded UTF-8 text.
 */
public class ObsRestHandler implements HttpHandler
{
	private static final String H = "X-RSW-custom-encode-";

	private final File dataDir;

	public ObsRestHandler(File dataDir)
	{
		this.dataDir = dataDir;
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/", new ObsRestHandler(new File(args[0])));
		server.start();
		System.out.println("ObsRestHandler on port " + server.getAddress().getPort() + ", data in " + args[0]);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			String op = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = ex.getRequestBody().readAllBytes();
			Object reply = path.contains("/obs/obc/json/") ? action(op, body) : call(ex, op, body);
			byte[] out = reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
			send(ex, 200, out);
		}
		catch (Refused r)
		{
			send(ex, r.status, r.getMessage().getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object call(HttpExchange ex, String op, byte[] body) throws IOException, Refused
	{
		String user = header(ex, "username");
		String password = header(ex, "password");
		switch (op)
		{
			case "isTrialEnabled":
				return new File(dataDir, "trial-disabled").exists() ? "DISABLED" : "ENABLED";
			case "addTrialUser":
				createUser(user, password, header(ex, "alias"), header(ex, "email"), header(ex, "timezone"), header(ex, "language"));
				return "OK";
			case "addCBKGoTrialUser":
			{
				if (new File(dataDir, "trial-disabled").exists())
					throw new Refused(403, "TRIAL_DISABLED");
				String name = header(ex, "alias");
				String generated = UUID.randomUUID().toString().substring(0, 12);
				createUser(name, generated, name, header(ex, "email"), header(ex, "timezone"), header(ex, "language"));
				return new JSONObject().put("Username", name).put("Password", generated).toString();
			}
			case "createSession":
			{
				login(user, password);
				String key = UUID.randomUUID().toString();
				Properties sessions = load(new File(dataDir, "sessions.properties"));
				sessions.setProperty(key, user);
				store(sessions, new File(dataDir, "sessions.properties"));
				return key;
			}
			case "destroySession":
			{
				login(user, password);
				Properties sessions = load(new File(dataDir, "sessions.properties"));
				sessions.remove(header(ex, "sessionKey"));
				store(sessions, new File(dataDir, "sessions.properties"));
				return "OK";
			}
			case "resetUserPassword":
			{
				File dir = userDir(user);
				if (!dir.isDirectory())
					throw new Refused(404, "USER_NOT_FOUND");
				return "OK";
			}
			case "getUserProfile":
				return read(new File(login(user, password), "profile.xml"), "<User name=\"" + user + "\"/>");
			case "setUserProfile":
				Files.write(new File(login(user, password), "profile.xml").toPath(), body);
				return "OK";
			case "setEncryptionSettings":
				Files.write(new File(login(user, password), "encryption-" + query(ex, "id") + ".xml").toPath(), body);
				return "OK";
			case "uploadEncryptedEncryptionKeys":
				Files.write(new File(login(user, password), "keys.json").toPath(), body);
				return "OK";
			case "getUserPolicy":
				return read(new File(login(user, password), "policy.xml"), "<Policy/>");
			case "getUserBackupDestinationOptions":
				return read(new File(login(user, password), "destinations.txt"), "");
			case "getMobileAppInfo":
				login(user, password);
				return new JSONObject().toString();
			case "updateLastLoginStatus":
			{
				File dir = login(user, password);
				Properties p = load(new File(dir, "user.properties"));
				p.setProperty("lastLogin", header(ex, "loginTime"));
				p.setProperty("lastDevice", header(ex, "deviceType") + " " + header(ex, "deviceId"));
				store(p, new File(dir, "user.properties"));
				return "OK";
			}
			case "getAdInfoList":
				login(user, password);
				return read(new File(dataDir, "ads/list.xml"), "<AdList/>");
			case "getAdFile":
			{
				login(user, password);
				File f = new File(dataDir, "ads/" + new File(query(ex, "serial")).getName());
				if (!f.isFile())
					throw new Refused(404, "AD_NOT_FOUND");
				return Files.readAllBytes(f.toPath());
			}
			case "listFiles":
			{
				File root = new File(dataDir, query(ex, "path"));
				StringBuilder list = new StringBuilder();
				try (java.util.stream.Stream<java.nio.file.Path> walk = "true".equals(query(ex, "recursive")) ? Files.walk(root.toPath()) : Files.list(root.toPath()))
				{
					walk.filter(Files::isRegularFile).forEach(f -> list.append(root.toPath().relativize(f).toString().replace(File.separatorChar, '/')).append('\n'));
				}
				return list.toString();
			}
			case "getFile":
			{
				// by header: a file of the user's backup set (its chunk index or BAK files); by query: a file of this folder
				File f = (header(ex, "path") != null ? new File(new File(login(user, password), "sets/" + ObsStore.safe(header(ex, "backupSetId"))), header(ex, "path"))
					: new File(dataDir, query(ex, "path")));
				if (!f.isFile())
					throw new Refused(404, "FILE_NOT_FOUND");
				return Files.readAllBytes(f.toPath());
			}
			case "getFreeTrialServer":
			case "locateBackupServer":
				return "<Server host=\"" + addressed(ex).getHostString() + "\" port=\"" + addressed(ex).getPort() + "\"/>";
			default:
				throw new Refused(404, "UNKNOWN_OPERATION");
		}
	}

	/**
	 * A JSON action (UpdateBackupSet.do and the like) is kept as sent; the reply echoes it.
	 */
	private Object action(String op, byte[] body) throws IOException
	{
		File dir = new File(dataDir, "actions");
		dir.mkdirs();
		Files.write(new File(dir, op.replace(".do", "") + ".json").toPath(), body);
		return new JSONObject().put("Status", "OK").put("Request", body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8))).toString();
	}

	private void createUser(String name, String password, String alias, String email, String tz, String language) throws IOException, Refused
	{
		if (name == null || name.isEmpty())
			throw new Refused(400, "LOGIN_NAME_CANNOT_BE_LEFT_BLANK");
		File dir = userDir(name);
		if (dir.exists())
			throw new Refused(409, "LOGIN_NAME_IS_USED");
		dir.mkdirs();
		Properties p = new Properties();
		p.setProperty("password", password == null ? "" : password);
		p.setProperty("alias", alias == null ? "" : alias);
		p.setProperty("email", email == null ? "" : email);
		p.setProperty("timezone", tz == null ? "" : tz);
		p.setProperty("language", language == null ? "" : language);
		store(p, new File(dir, "user.properties"));
	}

	private File login(String user, String password) throws IOException, Refused
	{
		File dir = userDir(user == null ? "" : user);
		File f = new File(dir, "user.properties");
		if (user == null || !f.isFile() || !load(f).getProperty("password", "").equals(password))
			throw new Refused(401, "PASSWORD_INCORRECT");
		return dir;
	}

	private File userDir(String name)
	{
		return new File(new File(dataDir, "users"), new File(name).getName());
	}

	/** The host and port the client sent the request to (its Host header, which ObsServer passes on from its port). */
	static InetSocketAddress addressed(HttpExchange ex)
	{
		URI u = URI.create("http://" + ex.getRequestHeaders().getFirst("Host"));
		return InetSocketAddress.createUnresolved(u.getHost(), u.getPort() == -1 ? 80 : u.getPort());
	}

	private static String header(HttpExchange ex, String name)
	{
		String v = ex.getRequestHeaders().getFirst(H + name);
		return v == null ? null : URLDecoder.decode(v, StandardCharsets.UTF_8);
	}

	private static String query(HttpExchange ex, String name)
	{
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
		{
			for (String kv : q.split("&"))
			{
				int i = kv.indexOf('=');
				if (i > 0 && kv.substring(0, i).equals(name))
					return URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static Object read(File f, String otherwise) throws IOException
	{
		return f.isFile() ? Files.readAllBytes(f.toPath()) : otherwise;
	}

	private static Properties load(File f) throws IOException
	{
		Properties p = new Properties();
		if (f.isFile())
		{
			try (InputStream in = new FileInputStream(f))
			{
				p.load(in);
			}
		}
		return p;
	}

	private static void store(Properties p, File f) throws IOException
	{
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f))
		{
			p.store(out, null);
		}
	}

	private static void send(HttpExchange ex, int status, byte[] out) throws IOException
	{
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0)
		{
			try (OutputStream os = ex.getResponseBody())
			{
				os.write(out);
			}
		}
		ex.close();
	}

	private static class Refused extends Exception
	{
		final int status;

		Refused(int status, String code)
		{
			super(code);
			this.status = status;
		}
	}
}
