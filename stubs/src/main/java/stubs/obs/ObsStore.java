package stubs.obs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The backup-server stand-in's folder:
 * <pre>
 * DATA/users/LOGIN/user.properties          password, alias, email, timezone, language ...
 * DATA/users/LOGIN/profile-obc.xml          the profile as the client last set it (SetProfile)
 * DATA/users/LOGIN/sets/SET/jobs/JOB/job.properties   start and end of the job
 * DATA/users/LOGIN/sets/SET/jobs/JOB/files/PATH.data  the bytes uploaded for a file
 * DATA/users/LOGIN/sets/SET/jobs/JOB/files/PATH.properties  the file's other parameters
 * DATA/users/LOGIN/sets/SET/jobs/JOB/changes.txt      deleted, moved and invalid files
 * DATA/users/LOGIN/sets/SET/jobs/JOB/log.txt          the job's log lines
 * DATA/users/LOGIN/sets/SET/NAME                       the set's chunk index and BAK files (CHUNK_STORE=Y)
 * </pre>
 * PATH is the file's name URL-encoded into one file name. The user folder is shared with
 * {@link ObsRestHandler}.
 */
public class ObsStore
{
	private final File dataDir;

	public ObsStore(File dataDir)
	{
		this.dataDir = dataDir;
	}

	public File getDataDir()
	{
		return dataDir;
	}

	/* ---- users ---- */

	public File userDir(String login)
	{
		return new File(new File(dataDir, "users"), safe(login));
	}

	public boolean userExists(String login)
	{
		return login != null && new File(userDir(login), "user.properties").isFile();
	}

	public synchronized Properties user(String login) throws IOException
	{
		return load(new File(userDir(login), "user.properties"));
	}

	public synchronized void saveUser(String login, Properties p) throws IOException
	{
		store(p, new File(userDir(login), "user.properties"));
	}

	/**
	 * Null when the login and password match a user, else the client's error code.
	 */
	public String checkLogin(String login, String password) throws IOException
	{
		if (!userExists(login))
			return "USER_NOT_EXIST";
		if (!user(login).getProperty("password", "").equals(password))
			return "PASSWORD_INCORRECT";
		return null;
	}

	/**
	 * False when the login name is taken.
	 */
	public synchronized boolean createUser(String login, String password, Map<String, String> values) throws IOException
	{
		if (userExists(login))
			return false;
		Properties p = new Properties();
		for (Map.Entry<String, String> e : values.entrySet())
			if (e.getValue() != null)
				p.setProperty(e.getKey(), e.getValue());
		p.setProperty("password", password == null ? "" : password);
		saveUser(login, p);
		return true;
	}

	public File profileFile(String login)
	{
		return new File(userDir(login), "profile-obc.xml");
	}

	/* ---- backup sets and jobs ---- */

	public File setDir(String login, String set)
	{
		return new File(new File(userDir(login), "sets"), safe(set));
	}

	public File jobDir(String login, String set, String job)
	{
		return new File(new File(setDir(login, set), "jobs"), safe(job));
	}

	/** Job names of a set, oldest first. */
	public List<String> jobs(String login, String set)
	{
		String[] names = new File(setDir(login, set), "jobs").list();
		if (names == null)
			return new ArrayList<>();
		List<String> jobs = new ArrayList<>();
		for (String n : names)
			jobs.add(decode(n));
		jobs.sort(null);
		return jobs;
	}

	public synchronized void recordJob(String login, String set, String job, String key, String value) throws IOException
	{
		File f = new File(jobDir(login, set, job), "job.properties");
		Properties p = load(f);
		p.setProperty(key, value);
		store(p, f);
	}

	public synchronized Properties job(String login, String set, String job) throws IOException
	{
		return load(new File(jobDir(login, set, job), "job.properties"));
	}

	/* ---- files ---- */

	private File filesDir(String login, String set, String job)
	{
		return new File(jobDir(login, set, job), "files");
	}

	/**
	 * Keeps the bytes of a file: a block at offset 0 replaces what was held, a block at a later
	 * offset is written there, a block at offset -1 is appended. The other parameters replace the
	 * file's recorded ones. A part of the set's chunk index or BAK files is kept at its name in the set's folder.
	 */
	public synchronized void putFile(String login, String set, String job, String path, Map<String, String> meta, byte[] data,
			long offset) throws IOException
	{
		// a file's checksum file (types C, CD, LC, CT, CDT) is kept apart from the file
		boolean chunks = "Y".equals(meta.get("CHUNK_STORE"));
		File dir = (chunks ? new File(setDir(login, set), path).getParentFile() : meta.getOrDefault("TYPE", "").matches("L?CD?T?") ? checksumsDir(login, set, job) : filesDir(login, set, job));
		dir.mkdirs();
		File d = (chunks ? new File(setDir(login, set), path) : new File(dir, encode(path) + ".data"));
		if (data != null)
		{
			try (RandomAccessFile raf = new RandomAccessFile(d, "rw"))
			{
				if (offset == 0)
					raf.setLength(0);
				raf.seek(offset < 0 ? raf.length() : offset);
				raf.write(data);
			}
		}
		if (chunks)
			return;
		File m = new File(dir, encode(path) + ".properties");
		Properties p = load(m);
		for (Map.Entry<String, String> e : meta.entrySet())
			if (e.getValue() != null)
				p.setProperty(e.getKey(), e.getValue());
		p.setProperty("FILE_NAME", path);
		p.setProperty("BACKUP_JOB", job);
		p.setProperty("STORED_SIZE", Long.toString(d.isFile() ? d.length() : 0));
		store(p, m);
	}

	private File checksumsDir(String login, String set, String job)
	{
		return new File(jobDir(login, set, job), "checksums");
	}

	/** The checksum file held for a file in a job, or in the newest job holding one when job is null; or null. */
	public byte[] checksumData(String login, String set, String job, String path) throws IOException
	{
		List<String> jobs = (job == null ? jobs(login, set) : List.of(job));
		for (int i = jobs.size() - 1; i >= 0; i--)
		{
			File d = new File(checksumsDir(login, set, jobs.get(i)), encode(path) + ".data");
			if (d.isFile())
				return Files.readAllBytes(d.toPath());
		}
		return null;
	}

	/** The bytes held for a file in a job, or null. */
	public byte[] fileData(String login, String set, String job, String path) throws IOException
	{
		File d = new File(filesDir(login, set, job), encode(path) + ".data");
		return d.isFile() ? Files.readAllBytes(d.toPath()) : null;
	}

	/** The recorded parameters of every file of a job. */
	public synchronized List<Properties> files(String login, String set, String job) throws IOException
	{
		List<Properties> list = new ArrayList<>();
		String[] names = filesDir(login, set, job).list();
		if (names == null)
			return list;
		Arrays.sort(names);
		for (String n : names)
			if (n.endsWith(".properties"))
				list.add(load(new File(filesDir(login, set, job), n)));
		return list;
	}

	/** The newest job of the set that holds the file, or null. */
	public String lastJobWith(String login, String set, String path)
	{
		List<String> jobs = jobs(login, set);
		for (int i = jobs.size() - 1; i >= 0; i--)
			if (new File(filesDir(login, set, jobs.get(i)), encode(path) + ".properties").isFile())
				return jobs.get(i);
		return null;
	}

	/* ---- changes and logs ---- */

	public synchronized void append(String login, String set, String job, String fileName, String line) throws IOException
	{
		File dir = jobDir(login, set, job);
		dir.mkdirs();
		Files.write(new File(dir, fileName).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
			StandardOpenOption.APPEND);
	}

	public List<String> lines(String login, String set, String job, String fileName) throws IOException
	{
		File f = new File(jobDir(login, set, job), fileName);
		return f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
	}

	/* ---- helpers ---- */

	static String encode(String path)
	{
		return URLEncoder.encode(path, StandardCharsets.UTF_8);
	}

	static String decode(String name)
	{
		return URLDecoder.decode(name, StandardCharsets.UTF_8);
	}

	/** One folder name that cannot leave its parent. */
	static String safe(String name)
	{
		String s = (name == null ? "" : name);
		return ("".equals(s) || ".".equals(s) || "..".equals(s)) ? "_" + s : encode(s);
	}

	static Properties load(File f) throws IOException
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

	static void store(Properties p, File f) throws IOException
	{
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f))
		{
			p.store(out, null);
		}
	}
}
