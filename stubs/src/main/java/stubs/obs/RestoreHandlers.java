package stubs.obs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backup-server stand-in: restore (the files chosen for a restore, the bytes of each
 * file, the end of the restore job) and deleting backed-up files, from what the store holds.
 */
final class RestoreHandlers
{
	private RestoreHandlers()
	{
	}

	/** Delete sessions by id: the entries deleted and not yet reported. */
	private static final Map<String, List<String>> deletions = new ConcurrentHashMap<>();

	static void register(ObsServer s)
	{
		ObsStore st = s.getStore();
		s.register("startRestore", true, r -> startRestore(st, r));
		s.register("restoreFile", false, r -> restoreFile(st, r));
		s.register("endRestore", false, r -> endRestore(st, r));
		s.register("deleteBackupFile", true, r -> deleteFiles(st, r));
		s.register("refreshDeleteBackupFile", true, r -> refreshDelete(st, r));
		s.register("stopDeleteBackupFile", true, r -> ObsServer.utf8(st.checkLogin(r.login(), r.password()) == null ? ObsServer.OK
			: "<Reply><ERROR>PASSWORD_INCORRECT</ERROR></Reply>"));
	}

	/**
	 * The newest version of each file of the set (as it was at job BJOB), keyed by path, without
	 * the files deleted since.
	 */
	private static Map<String, Properties> current(ObsStore st, String login, String set, String bjob) throws Exception
	{
		List<String> jobs = st.jobs(login, set);
		// a job date shows the set as it was then: the jobs up to that date
		if (bjob != null && bjob.matches(JOB))
			jobs = jobs.stream().filter(j -> j.compareTo(bjob) <= 0).collect(java.util.stream.Collectors.toList());
		Map<String, Properties> latest = new LinkedHashMap<>();
		for (String j : jobs)
		{
			for (Properties p : st.files(login, set, j))
				latest.put(p.getProperty("FILE_NAME", ""), p);
			for (String line : st.lines(login, set, j, "changes.txt"))
			{
				String[] f = line.split("\t");
				if (f.length > 1 && "deleted".equals(f[0]))
					latest.remove(f[1]);
			}
		}
		return latest;
	}

	private static final String JOB = "[0-9]{4}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}";

	/** What the client appends to a chosen path: backup job, job within it, type, full-backup job. */
	private static final java.util.regex.Pattern SUFFIX = java.util.regex.Pattern.compile(
		"(ALL|" + JOB + ")?(Current|ALL|" + JOB + ")?(LC|LD|[A-Z])?(" + JOB + ")?");

	/**
	 * Whether a path is chosen by a selection: the path of the file, or of a folder above it (with
	 * or without its closing separator, as the root "/"), followed by the jobs and type the client appends.
	 */
	private static boolean selected(String path, String selection)
	{
		for (int i = path.length(); i >= 0; i--)
		{
			if (i < path.length() && path.charAt(i) != '/' && path.charAt(i) != '\\')
				continue;
			if (i < path.length() && selection.startsWith(path.substring(0, i + 1)) && SUFFIX.matcher(selection.substring(i + 1)).matches())
				return true;
			String chosen = path.substring(0, i);
			if (selection.startsWith(chosen) && SUFFIX.matcher(selection.substring(chosen.length())).matches())
				return true;
		}
		return false;
	}

	private static List<Properties> chosen(ObsStore st, ObsRequest r) throws Exception
	{
		List<String> picks = new ArrayList<>(), drops = new ArrayList<>();
		for (int i = 1; r.get("S" + i) != null; i++)
			picks.add(r.get("S" + i));
		for (int i = 1; r.get("D" + i) != null; i++)
			drops.add(r.get("D" + i));
		List<Properties> out = new ArrayList<>();
		for (Map.Entry<String, Properties> e : current(st, r.login(), r.backupSet(), r.get("BJOB")).entrySet())
		{
			boolean in = picks.isEmpty();
			for (String s : picks)
				in |= selected(e.getKey(), s);
			for (String d : drops)
				in &= !selected(e.getKey(), d);
			if (in)
				out.add(e.getValue());
		}
		return out;
	}

	/**
	 * The files to restore, as F elements under ROOT: N and CN the path, Y the type, T the last
	 * modified time, C the crypto flags, J and DJOB the job, B the full-backup job, S and O the
	 * stored and original sizes. A delta comes before the files it was made against, newest first.
	 */
	private static byte[] startRestore(ObsStore st, ObsRequest r) throws Exception
	{
		String error = st.checkLogin(r.login(), r.password());
		if (error != null)
			return ObsServer.utf8("<ROOT><ERROR N=\"\" R=\"" + error + "\"/></ROOT>");
		StringBuilder sb = new StringBuilder("<ROOT>");
		List<Properties> files = new ArrayList<>();
		// a delta (type D or I) is followed by the files it was made against, back to the full file, which ends the file's entries
		for (Properties p : chosen(st, r))
			files.addAll(BackupHandlers.chain(st, r.login(), r.backupSet(), p).reversed());
		for (Properties p : files)
		{
			String size = p.getProperty("STORED_SIZE", "0");
			String job = p.getProperty("BACKUP_JOB");
			sb.append("<F").append(ObsServer.attr("N", p.getProperty("FILE_NAME"))).append(ObsServer.attr("CN", p.getProperty("FILE_NAME")))
				.append(ObsServer.attr("J", job)).append(ObsServer.attr("DJOB", job))
				.append(ObsServer.attr("B", p.getProperty("P_BJOB", "").isEmpty() ? job : p.getProperty("P_BJOB")))
				.append(ObsServer.attr("S", size)).append(ObsServer.attr("O", p.getProperty("OSIZE", size)))
				.append(ObsServer.attr("T", p.getProperty("LAST_MODIFIED", "0"))).append(ObsServer.attr("C", p.getProperty("CRYPTO", "")))
				.append(ObsServer.attr("Y", p.getProperty("TYPE", "F"))).append(ObsServer.attr("FPMIT", p.getProperty("FPMIT", "")))
				.append(ObsServer.attr("ETYPE", p.getProperty("ETYPE", ""))).append("/>");
		}
		st.append(r.login(), r.backupSet(), "_restore", "log.txt", System.currentTimeMillis() + "\tstart\t" + r.get("RJOB", ""));
		return ObsServer.utf8(sb.append("</ROOT>").toString());
	}

	/**
	 * The bytes held for PATH in job DJOB (else BJOB, else the newest job holding it), after the
	 * status "00"; "01" and an error reply when there are none.
	 */
	private static byte[] restoreFile(ObsStore st, ObsRequest r) throws Exception
	{
		String error = st.checkLogin(r.login(), r.password());
		if (error != null)
			return ObsServer.utf8("01<Reply><ERROR>" + error + "</ERROR></Reply>");
		String path = r.get("PATH", "");
		byte[] data = null;
		for (String job : new String[] { r.get("DJOB"), r.get("BJOB"), st.lastJobWith(r.login(), r.backupSet(), path) })
			if (data == null && job != null)
				data = st.fileData(r.login(), r.backupSet(), job, path);
		if (data == null)
			return ObsServer.utf8("01<Reply><ERROR>File not found: " + path + "</ERROR></Reply>");
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 2);
		out.write(ObsServer.utf8("00"));
		out.write(data);
		return out.toByteArray();
	}

	private static byte[] endRestore(ObsStore st, ObsRequest r) throws Exception
	{
		String error = st.checkLogin(r.login(), r.password());
		if (error != null)
			return ObsServer.utf8("<Err>" + error + "</Err>");
		st.append(r.login(), r.backupSet(), "_restore", "log.txt", System.currentTimeMillis() + "\tend\t" + r.get("RJOB", ""));
		return ObsServer.utf8("<OK/>");
	}

	/**
	 * Deletes the chosen files of the set (all its files when none are chosen) and opens a delete
	 * session whose id the client sends back as its JSESSIONID cookie.
	 */
	private static byte[] deleteFiles(ObsStore st, ObsRequest r) throws Exception
	{
		String error = st.checkLogin(r.login(), r.password());
		if (error != null)
			return ObsServer.utf8("<ROOT><SESSION Err=\"" + error + "\"/></ROOT>");
		List<String> done = new ArrayList<>();
		int num = 0;
		for (Properties p : chosen(st, r))
		{
			String name = p.getProperty("FILE_NAME"), job = p.getProperty("BACKUP_JOB");
			File dir = new File(st.jobDir(r.login(), r.backupSet(), job), "files");
			new File(dir, ObsStore.encode(name) + ".data").delete();
			new File(dir, ObsStore.encode(name) + ".properties").delete();
			done.add("<PATH" + ObsServer.attr("N", name) + ObsServer.attr("NUM", Integer.toString(++num)) + ObsServer.attr("T", p.getProperty("TYPE", ""))
				+ ObsServer.attr("IBJ", job) + ObsServer.attr("BBJ", job) + "/>");
		}
		String id = UUID.randomUUID().toString();
		deletions.put(id, done);
		return ObsServer.utf8("<ROOT><SESSION" + ObsServer.attr("SESSION_ID", id) + "/></ROOT>");
	}

	/** What the delete session deleted since the last refresh; the deleting is then finished. */
	private static byte[] refreshDelete(ObsStore st, ObsRequest r) throws Exception
	{
		String error = st.checkLogin(r.login(), r.password());
		if (error != null)
			return ObsServer.utf8("<ROOT><Err>" + error + "</Err></ROOT>");
		String cookie = r.exchange.getRequestHeaders().getFirst("Cookie");
		String id = (cookie == null ? "" : ObsRequest.decodeForm(cookie.replace("; ", "&")).getOrDefault("JSESSIONID", ""));
		List<String> done = deletions.remove(id);
		StringBuilder sb = new StringBuilder("<ROOT><STATUS STATUS=\"finishedDeleting\"/><DELETED_FILES>");
		if (done != null)
			for (String d : done)
				sb.append(d);
		return ObsServer.utf8(sb.append("</DELETED_FILES></ROOT>").toString());
	}
}


