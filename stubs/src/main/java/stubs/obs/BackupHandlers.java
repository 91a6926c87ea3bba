package stubs.obs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Part of the backup-server stand-in: the backup requests of a job (start, file blocks, deleted,
 * moved and changed files, logs, end) and the lists and files the client reads back (jobs, dates,
 * times, file lists, checksums, indexes). Every request is answered from what the store holds.
 */
final class BackupHandlers
{
	private BackupHandlers()
	{
	}

	private static final String[] BLOCKS = { "CopyFile", "NewFile", "UpdatedFile", "UpdateHeader", "UpdatePermission" };

	static void register(ObsServer s)
	{
		ObsStore st = s.getStore();
		for (String n : BLOCKS)
		{
			s.register(n, false, r -> blocks(st, r, n));
			s.register("Cdp" + n, false, r -> blocks(st, r, n));
		}
		s.register("DeletedFile", false, r -> change(st, r, "deleted"));
		s.register("CdpDeletedFile", false, r -> change(st, r, "deleted"));
		s.register("MovedFile", false, r -> change(st, r, "moved"));
		s.register("CdpMovedFile", false, r -> change(st, r, "moved"));
		s.register("SetInvalidFile", false, r -> change(st, r, "invalid"));
		for (String n : new String[] { "LogStartBackup", "CdpLogStartBackup", "StartBackup" })
			s.register(n, false, r -> jobEvent(st, r, "start"));
		s.register("EndBackup", false, r -> jobEvent(st, r, "end"));
		s.register("CdpEndBackup", false, r -> jobEvent(st, r, "end"));
		for (String level : new String[] { "Info", "Warn", "Error" })
		{
			s.register("Log" + level, false, r -> log(st, r, level.toUpperCase()));
			s.register("CdpLog" + level, false, r -> log(st, r, level.toUpperCase()));
		}
		s.register("MergeDeltaFile", true, r -> auth(st, r, () -> ObsServer.utf8(ObsServer.OK)));
		// the scheduler's report of a run it skipped because the set was still busy
		s.register("SkipBackupStart", true, r -> auth(st, r, () -> {
			String now = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
			st.recordJob(r.login(), r.get("BACKUP_SET_ID"), now, "skip", Long.toString(System.currentTimeMillis()));
			return ObsServer.utf8(ObsServer.OK);
		}));
		s.register("GetChecksum", true, r -> fileBytes(st, r));
		s.register("GetFileList", true, r -> fileList(st, r));
		s.register("listBackupFile", true, r -> fileList(st, r));
		s.register("ListBackupFile", true, r -> fileList(st, r));
		s.register("cdpListBackupFile", true, r -> fileList(st, r));
		s.register("GetFileInfo", true, r -> index(st, r, true));
		s.register("CdpGetFileInfo", true, r -> index(st, r, true));
		s.register("GetFileTreeInfo", true, r -> fileList(st, r));
		s.register("GetCurrentXmlIndex", true, r -> index(st, r, false));
		s.register("GetCurrentIndex", false, r -> "Y".equals(r.get("COMPRESSED_INDEX")) ? ObsServer.gzip(index(st, r, false)) : index(st, r, false));
		// deleted folders are recorded at once, so a deletion is always finished
		s.register("CdpGetDeleteDirectoryStatus", false, r -> auth(st, r, () -> ObsServer.utf8("<Reply><finished/></Reply>")));
		s.register("listBackupSet", true, r -> listSets(st, r));
		s.register("listBackupJob", true, r -> listJobs(st, r));
		s.register("listBackupJobDate", true, r -> listDates(st, r));
		s.register("listBackupJobTime", true, r -> listTimes(st, r));
	}

	private interface Answer
	{
		byte[] get() throws Exception;
	}

	private static byte[] auth(ObsStore st, ObsRequest r, Answer a) throws Exception
	{
		String error = st.checkLogin(r.login(), r.password());
		return (error != null ? ObsServer.loginError(error) : a.get());
	}

	/** The job a request belongs to; a request naming none belongs to the set's newest job. */
	private static String job(ObsStore st, ObsRequest r, List<ParamListCodec.Entry> block)
	{
		String job = (block == null ? null : ObsRequest.get(block, "BACKUP_JOB"));
		if (job == null)
			job = r.get("BACKUP_JOB");
		if (job == null || "".equals(job))
		{
			List<String> jobs = st.jobs(r.login(), r.backupSet());
			job = (jobs.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) : jobs.get(jobs.size() - 1));
		}
		return job;
	}

	/**
	 * File blocks: each FILEn list names a file and carries its bytes in DATA at offset SEQ (0
	 * starts the file anew), or names a file to copy from another job (FROM_BJOB,
	 * FROM_FILE to TO_BJOB, TO_FILE). Parameters of the request without blocks are kept too.
	 */
	private static byte[] blocks(ObsStore st, ObsRequest r, String kind) throws Exception
	{
		return auth(st, r, () -> {
			String login = r.login(), set = r.backupSet();
			List<List<ParamListCodec.Entry>> blocks = r.fileBlocks();
			if (blocks.isEmpty())
				blocks.add(r.params);
			for (List<ParamListCodec.Entry> b : blocks)
			{
				Map<String, String> meta = new LinkedHashMap<>();
				byte[] data = null;
				for (ParamListCodec.Entry e : b)
				{
					if ("DATA".equals(e.name))
						data = e.value;
					else if (!"LOGIN_NAME".equals(e.name) && !"PASSWORD".equals(e.name) && !e.name.matches("FILE[0-9]+"))
						meta.put(e.name, e.text());
				}
				meta.put("REQUEST", kind);
				String from = meta.get("FROM_FILE");
				if (from != null)
				{
					String toJob = meta.getOrDefault("TO_BJOB", job(st, r, b));
					String to = meta.getOrDefault("TO_FILE", from);
					String fromJob = meta.getOrDefault("FROM_BJOB", st.lastJobWith(login, set, from));
					st.putFile(login, set, toJob, to, meta, st.fileData(login, set, fromJob, from), 0);
					continue;
				}
				String path = meta.getOrDefault("FILE_NAME", meta.get("PATH"));
				if (path == null)
					continue;
				// SEQ numbers a file's blocks from 1: the first block starts the file anew, later
				// ones are appended (offset -1)
				String seq = meta.get("SEQ");
				long offset = (seq != null && seq.matches("[0-9]+") && Long.parseLong(seq) > 1 ? -1 : 0);
				st.putFile(login, set, job(st, r, b), path, meta, data, offset);
			}
			return ObsServer.utf8(ObsServer.OK);
		});
	}

	/** Deleted, moved and invalid files, one line each in the job's changes.txt. */
	private static byte[] change(ObsStore st, ObsRequest r, String what) throws Exception
	{
		return auth(st, r, () -> {
			List<List<ParamListCodec.Entry>> blocks = r.fileBlocks();
			if (blocks.isEmpty())
				blocks.add(r.params);
			for (List<ParamListCodec.Entry> b : blocks)
			{
				String name = ObsRequest.get(b, "FILE_NAME");
				if (name == null)
					name = ObsRequest.get(b, "FROM_FILE");
				if (name == null)
					name = r.get("PATH", "");
				String to = ObsRequest.get(b, "TO_FILE");
				st.append(r.login(), r.backupSet(), job(st, r, b), "changes.txt", what + "\t" + name + (to == null ? "" : "\t" + to));
			}
			return ObsServer.utf8(ObsServer.OK);
		});
	}

	private static byte[] jobEvent(ObsStore st, ObsRequest r, String what) throws Exception
	{
		return auth(st, r, () -> {
			String job = job(st, r, null);
			st.recordJob(r.login(), r.backupSet(), job, what, Long.toString(System.currentTimeMillis()));
			for (ParamListCodec.Entry e : r.params)
				if (!"LOGIN_NAME".equals(e.name) && !"PASSWORD".equals(e.name))
					st.recordJob(r.login(), r.backupSet(), job, what + "." + e.name, e.text());
			return ObsServer.utf8(ObsServer.OK);
		});
	}

	private static byte[] log(ObsStore st, ObsRequest r, String level) throws Exception
	{
		return auth(st, r, () -> {
			StringBuilder sb = new StringBuilder().append(System.currentTimeMillis()).append('\t').append(level);
			for (ParamListCodec.Entry e : r.params)
				if (!"LOGIN_NAME".equals(e.name) && !"PASSWORD".equals(e.name))
					sb.append('\t').append(e.name).append('=').append(e.text());
			st.append(r.login(), r.backupSet(), job(st, r, null), "log.txt", sb.toString());
			return ObsServer.utf8(ObsServer.OK);
		});
	}

	/**
	 * The bytes held for a file (a checksum file for GetChecksum: OTHERS, else FILE_NAME or PATH)
	 * in the named job (CHK_JOB, else BACKUP_JOB), else in the newest job holding it.
	 */
	private static byte[] fileBytes(ObsStore st, ObsRequest r) throws Exception
	{
		return auth(st, r, () -> {
			String path = r.get("OTHERS", r.get("FILE_NAME", r.get("PATH", "")));
			String job = r.get("CHK_JOB", r.get("BACKUP_JOB"));
			// the checksum file kept with the file in that job (CHECKSUM=LAST: in the newest job holding one)
			byte[] c = st.checksumData(r.login(), r.backupSet(), "LAST".equals(r.get("CHECKSUM")) ? null : job, path);
			// kept as the client sent it, compressed; the reply is compressed as a whole
			if (c != null)
				return (c.length > 1 && c[0] == 0x1f && (c[1] & 0xff) == 0x8b ? new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(c)).readAllBytes() : c);
			byte[] b = (job == null ? null : st.fileData(r.login(), r.backupSet(), job, path));
			if (b == null)
			{
				String last = st.lastJobWith(r.login(), r.backupSet(), path);
				b = (last == null ? null : st.fileData(r.login(), r.backupSet(), last, path));
			}
			return (b == null ? new byte[0] : b);
		});
	}

	/**
	 * The files of a set, as the client's restore listing reads them: one F element per file
	 * under ROOT, then ITEM_COUNT. BJOB (or BACKUP_JOB) names a job to list; "ALL" lists every
	 * version; anything else lists the newest version of each file not deleted since. DIR (or
	 * PATH) keeps only the files under it; VIEW, a job date, hides the later jobs.
	 */
	private static byte[] fileList(ObsStore st, ObsRequest r) throws Exception
	{
		return auth(st, r, () -> {
			String login = r.login(), set = r.backupSet();
			List<String> jobs = st.jobs(login, set);
			// VIEW (a job date) shows the set as it was then: the jobs up to that date
			String view = r.get("VIEW", "");
			if (view.matches("[0-9]{4}(-[0-9]{2}){5}"))
				jobs = jobs.stream().filter(j -> j.compareTo(view) <= 0).collect(java.util.stream.Collectors.toList());
			String job = r.get("BJOB", r.get("BACKUP_JOB", ""));
			boolean all = "ALL".equals(job);
			if (jobs.contains(job))
				jobs = List.of(job);
			String under = r.get("DIR", r.get("PATH", ""));
			List<Properties> versions = new java.util.ArrayList<>();
			Map<String, Properties> latest = new LinkedHashMap<>();
			for (String j : jobs)
			{
				for (Properties p : st.files(login, set, j))
				{
					String name = p.getProperty("FILE_NAME", "");
					if (!name.startsWith(under))
						continue;
					versions.add(p);
					latest.put(name, p);
				}
				dropDeleted(st, login, set, j, latest);
			}
			StringBuilder sb = new StringBuilder("<ROOT>");
			int count = 0;
			for (Properties p : (all ? versions : latest.values()))
			{
				String name = p.getProperty("FILE_NAME");
				boolean newest = (latest.get(name) == p);
				String size = p.getProperty("STORED_SIZE", "0");
				sb.append("<F").append(ObsServer.attr("N", name)).append(ObsServer.attr("J", p.getProperty("BACKUP_JOB")))
					.append(ObsServer.attr("DJOB", p.getProperty("BACKUP_JOB"))).append(ObsServer.attr("B", set))
					.append(ObsServer.attr("S", size)).append(ObsServer.attr("O", p.getProperty("OSIZE", size)))
					.append(ObsServer.attr("T", p.getProperty("TYPE", ""))).append(ObsServer.attr("C", p.getProperty("CHECKSUM", "")))
					.append(ObsServer.attr("Y", newest ? "Y" : "N")).append(ObsServer.attr("D", latest.containsKey(name) ? "N" : "Y"))
					.append(ObsServer.attr("M", p.getProperty("LAST_MODIFIED", ""))).append(ObsServer.attr("FPMIT", p.getProperty("FPMIT", "")))
					.append(ObsServer.attr("ETYPE", p.getProperty("ETYPE", ""))).append("/>");
				count++;
			}
			sb.append("<ITEM_COUNT").append(ObsServer.attr("COUNT", Integer.toString(count))).append("/>");
			return ObsServer.utf8(sb.append("</ROOT>").toString());
		});
	}

	/**
	 * The index of a set as the client's index readers take it: one F element per file with its
	 * path (N, and FFULLPATH for the backup's index rebuild), last-modified time (T), checksum (R), name (V), encryption (C), size (S), job (BJOB, DJOB)
	 * and type (Y). With one set, only the file PATH (or FILE_NAME), from job BACKUP_JOB when the
	 * set has it, else from the newest job holding it.
	 */
	private static byte[] index(ObsStore st, ObsRequest r, boolean one) throws Exception
	{
		return auth(st, r, () -> {
			String login = r.login(), set = r.backupSet();
			List<Properties> files = new java.util.ArrayList<>();
			if (one)
			{
				String path = r.get("PATH", r.get("FILE_NAME", ""));
				String job = r.get("BACKUP_JOB");
				if (job == null || !st.jobs(login, set).contains(job) || st.fileData(login, set, job, path) == null)
					job = st.lastJobWith(login, set, path);
				if (job != null)
					for (Properties p : st.files(login, set, job))
						if (path.equals(p.getProperty("FILE_NAME")))
							files.add(p);
			}
			else
			{
				Map<String, Properties> latest = new LinkedHashMap<>();
				for (String j : st.jobs(login, set))
				{
					for (Properties p : st.files(login, set, j))
						latest.put(p.getProperty("FILE_NAME", ""), p);
					// a file a job lists as deleted leaves the index, as it leaves the file listing
					dropDeleted(st, login, set, j, latest);
				}
				// a delta comes with the files it was made against, back to its full file
				for (Properties p : latest.values())
					files.addAll(chain(st, login, set, p));
			}
			StringBuilder sb = new StringBuilder("<ROOT>");
			for (Properties p : files)
			{
				String name = p.getProperty("FILE_NAME", "");
				String job = p.getProperty("BACKUP_JOB", "");
				String size = p.getProperty("OSIZE", p.getProperty("STORED_SIZE", "0"));
				String checksum = p.getProperty("CHECKSUM", "0");
				sb.append("<F").append(ObsServer.attr("N", name)).append(ObsServer.attr("FFULLPATH", name)).append(ObsServer.attr("T", p.getProperty("LAST_MODIFIED", "0")))
					.append(ObsServer.attr("R", checksum.matches("-?[0-9]+") ? checksum : "0"))
					.append(ObsServer.attr("V", name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1)))
					.append(ObsServer.attr("C", p.getProperty("CRYPTO", ""))).append(ObsServer.attr("S", size))
					.append(ObsServer.attr("BJ", p.getProperty("P_BJOB", job))).append(ObsServer.attr("BJOB", job)).append(ObsServer.attr("DJOB", job))
					// as the client keeps it (RequestGenerator.doGenerateDelta): a delta's full job is the job it was made against
					.append(ObsServer.attr("FULLINBJOB", p.getProperty("P_BJOB", "").isEmpty() ? job : p.getProperty("P_BJOB")))
					.append(ObsServer.attr("Y", p.getProperty("TYPE", "F"))).append(ObsServer.attr("FPMIT", p.getProperty("FPMIT", "")))
					.append(ObsServer.attr("ETYPE", p.getProperty("ETYPE", ""))).append(ObsServer.attr("AOSIZE", p.getProperty("AOSIZE", "")));
				// the link type and target the client sent with the file
				for (String k : new String[] { "FILE_SYSTEM_OBJECT_TYPE", "FILE_SYSTEM_OBJECT_TARGET_PATH", "FILE_SYSTEM_OBJECT_TARGET_CANONICAL_PATH",
					"FILE_SYSTEM_OBJECT_TARGET_TYPE" })
					if (p.getProperty(k) != null)
						sb.append(ObsServer.attr(k, p.getProperty(k)));
				sb.append("/>");
			}
			return ObsServer.utf8(sb.append("</ROOT>").toString());
		});
	}

	/** Drops from the latest versions the files that the job's changes.txt lists as deleted. */
	private static void dropDeleted(ObsStore st, String login, String set, String job, Map<String, Properties> latest) throws Exception
	{
		for (String line : st.lines(login, set, job, "changes.txt"))
		{
			String[] f = line.split("\t");
			if (f.length > 1 && "deleted".equals(f[0]))
				latest.remove(f[1]);
		}
	}

	/** A file's version and, for a delta (type D or I), the versions it was made against (P_BJOB) back to the full file, oldest first. */
	static List<Properties> chain(ObsStore st, String login, String set, Properties p) throws Exception
	{
		java.util.LinkedList<Properties> out = new java.util.LinkedList<>();
		for (Properties q = p; q != null && out.size() < 1000; )
		{
			out.addFirst(q);
			String base = q.getProperty("P_BJOB", "");
			Properties from = null;
			if (q.getProperty("TYPE", "").matches("[DI]") && !base.isEmpty() && !base.equals(q.getProperty("BACKUP_JOB")))
				for (Properties f : st.files(login, set, base))
					if (f.getProperty("FILE_NAME", "").equals(q.getProperty("FILE_NAME")))
						from = f;
			q = from;
		}
		return out;
	}

	/** The backup sets that hold backed-up data, as B elements under ROOT. */
	private static byte[] listSets(ObsStore st, ObsRequest r) throws Exception
	{
		return auth(st, r, () -> {
			StringBuilder sb = new StringBuilder("<ROOT>");
			String[] sets = new java.io.File(st.userDir(r.login()), "sets").list();
			if (sets != null)
			{
				java.util.Arrays.sort(sets);
				for (String s : sets)
					sb.append("<B").append(ObsServer.attr("BSET", ObsStore.decode(s))).append("/>");
			}
			return ObsServer.utf8(sb.append("</ROOT>").toString());
		});
	}

	private static byte[] listJobs(ObsStore st, ObsRequest r) throws Exception
	{
		return auth(st, r, () -> {
			StringBuilder sb = new StringBuilder("<ROOT><JOBS>");
			for (String j : st.jobs(r.login(), r.backupSet()))
				sb.append("<J").append(ObsServer.attr("N", j)).append("/>");
			return ObsServer.utf8(sb.append("</JOBS></ROOT>").toString());
		});
	}

	/** Days with jobs ("yyyy-MM-dd", the first ten characters of a job name). */
	private static byte[] listDates(ObsStore st, ObsRequest r) throws Exception
	{
		return auth(st, r, () -> {
			Set<String> dates = new LinkedHashSet<>();
			for (String j : st.jobs(r.login(), r.backupSet()))
				if (j.length() >= 19)
					dates.add(j.substring(0, 10));
			StringBuilder sb = new StringBuilder("<ROOT><DATES>");
			for (String d : dates)
				sb.append("<D").append(ObsServer.attr("V", d)).append("/>");
			return ObsServer.utf8(sb.append("</DATES></ROOT>").toString());
		});
	}

	/** Jobs of the day YEARMONTHDAY: V is the time ("HH-mm-ss"), L the job's start/end record. */
	private static byte[] listTimes(ObsStore st, ObsRequest r) throws Exception
	{
		return auth(st, r, () -> {
			String day = r.get("YEARMONTHDAY", "");
			StringBuilder sb = new StringBuilder("<ROOT><TIMES>");
			for (String j : st.jobs(r.login(), r.backupSet()))
			{
				String name = j;
				if (name.length() >= 19 && name.startsWith(day + "-"))
				{
					Properties p = st.job(r.login(), r.backupSet(), name);
					sb.append("<T").append(ObsServer.attr("V", name.substring(11))).append(ObsServer.attr("L", p.getProperty("end", p.getProperty("start", ""))))
						.append("/>");
				}
			}
			return ObsServer.utf8(sb.append("</TIMES></ROOT>").toString());
		});
	}
}

