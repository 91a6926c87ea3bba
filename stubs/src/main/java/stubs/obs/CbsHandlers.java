/*
 * Stand-in for the backup server's side of the services daemon (cbs): the JSON profile of a user
 * (GET .../profile?user=&hash=, hash = SHA-256 hex of the password), and the poller requests of a
 * server-managed client (POST .../dbchange and .../diskspacealert?user=&pwd=...), which it keeps
 * under DATA_DIR/users/LOGIN/ (cbs-profile.json, poller/dbchange-N.bin, poller/alerts.log).
 */
package stubs.obs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public class CbsHandlers
{
	public static void register(ObsServer server)
	{
		ObsStore store = server.getStore();
		server.register("profile", false, r -> {
			String login = r.query.get("user");
			if (!store.userExists(login) || !sha256(store.user(login).getProperty("password", "")).equals(r.query.get("hash")))
				throw new Exception("login refused");
			File f = profile(store, login);
			if (!f.isFile())
				throw new Exception("no profile for " + login);
			return Files.readAllBytes(f.toPath());
		});
		server.register("dbchange", false, r -> {
			String login = checked(store, r);
			File dir = new File(store.userDir(login), "poller");
			dir.mkdirs();
			int n = dir.list((d, name) -> name.startsWith("dbchange-")).length + 1;
			Files.write(new File(dir, "dbchange-" + n + ".bin").toPath(), r.body);
			return ObsServer.utf8("OK");
		});
		server.register("diskspacealert", false, r -> {
			String login = checked(store, r);
			File dir = new File(store.userDir(login), "poller");
			dir.mkdirs();
			String line = "bset=" + r.query.get("bset") + " dest=" + r.query.get("dest") + " free=" + r.query.get("free") + " required="
					+ r.query.get("required") + System.lineSeparator();
			Files.write(new File(dir, "alerts.log").toPath(), line.getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.CREATE,
					java.nio.file.StandardOpenOption.APPEND);
			return ObsServer.utf8("OK");
		});
	}

	/** Where the stand-in keeps the JSON profile of a user. */
	public static File profile(ObsStore store, String login)
	{
		return new File(store.userDir(login), "cbs-profile.json");
	}

	private static String checked(ObsStore store, ObsRequest r) throws Exception
	{
		String login = r.query.get("user");
		String err = store.checkLogin(login, r.query.get("pwd"));
		if (err != null)
			throw new Exception(err);
		return login;
	}

	static String sha256(String s) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
