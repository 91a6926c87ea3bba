package com.ixdaria.obx.core.backup.office365;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obx.core.restore.file.RestoreSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The items that {@link Office365Backup} wrote to a data folder (<code>&lt;mailbox&gt;/&lt;folder&gt;/&lt;item ID&gt;</code>),
 * as the entries <code>Office 365/Users/&lt;mailbox&gt;/Outlook/&lt;folder&gt;/&lt;item ID&gt;</code> of
 * a restore. Standard folders get their Exchange folder type; mail items their header fields.
 * The folder keeps only the latest copy, so every backup job reads the same entries.
 */
public class Office365BackupSource extends RestoreSource
{
	private static final String USERS = Office365PathUtil.ROOT + "/Users";

	private static final Map<String, String> STANDARD_FOLDERS = Map.ofEntries(Map.entry("Inbox", "INBOX"), Map.entry("Drafts", "DRAFTS"), Map.entry("Sent Items", "SENT_ITEMS"), Map.entry("Outbox", "OUTBOX"), Map.entry("Deleted Items", "DELETED_ITEMS"), Map.entry("Junk Email", "JUNK_EMAIL"), Map.entry("Calendar", "CALENDAR"), Map.entry("Contacts", "CONTACTS"), Map.entry("Tasks", "TASKS"), Map.entry("Notes", "NOTES"));

	private final File dataDir;

	public Office365BackupSource(File dataDir)
	{
		super(null, "");
		this.dataDir = dataDir;
	}

	@Override
	protected List<RestoreFile> list(String backupJob, String path)
	{
		String p = Office365PathUtil.normalize(path);
		String[] s = p.split("/");
		String[] names;
		if (Office365PathUtil.ROOT.equals(p))
		{
			names = new String[] {"Users"};
		}
		else if (USERS.equals(p))
		{
			names = dataDir.list((d, n) -> new File(d, n).isDirectory());
		}
		else if (s.length == 3 && USERS.equals(s[0] + "/" + s[1]))
		{
			names = new String[] {"Outlook"};
		}
		else
		{
			File dir = toFile(p);
			names = dir == null ? null : dir.list();
		}
		List<RestoreFile> list = new ArrayList<RestoreFile>();
		for (String name : names == null ? new String[0] : names)
		{
			RestoreFile f = find(backupJob, p + "/" + name);
			if (f != null)
			{
				list.add(f);
			}
		}
		return list;
	}

	/** The entry, with the links to its parents. */
	@Override
	public RestoreFile find(String backupJob, String path)
	{
		String p = Office365PathUtil.normalize(path);
		String[] s = p.split("/");
		File file = toFile(p);
		boolean exists = Office365PathUtil.ROOT.equals(p) || USERS.equals(p) || (s.length == 3 && USERS.equals(s[0] + "/" + s[1]) && new File(dataDir, s[2]).isDirectory()) || (file != null && file.exists());
		if (!exists)
		{
			return null;
		}
		RestoreFile f = new RestoreFile();
		f.setFullPath(p);
		f.setBackupJob("Current");
		f.setInBackupJob("Current");
		f.setDisplayName(s[s.length - 1]);
		if (file != null && file.isFile())
		{
			f.setType("F");
			f.setFileSize(file.length());
			f.setOriginalFileSize(file.length());
			f.setLastModified(Long.toString(file.lastModified()));
			readHeaders(f, file);
		}
		else if (s.length == 5)
		{
			f.setExtType(STANDARD_FOLDERS.get(s[4]));
		}
		if (s.length > 1)
		{
			f.setParentRestoreFile(find(backupJob, p.substring(0, p.lastIndexOf('/'))));
		}
		return f;
	}

	/** The file of a path under a mailbox's Outlook folder; null for other paths. */
	private File toFile(String p)
	{
		String[] s = p.split("/", 5);
		if (s.length < 4 || !USERS.equals(s[0] + "/" + s[1]) || !"Outlook".equals(s[3]))
		{
			return null;
		}
		File mailbox = new File(dataDir, s[2]);
		return s.length == 4 ? mailbox : new File(mailbox, s[4]);
	}

	/** Subject, From, To, Cc and Date (as received and sent date) from the item's header lines. */
	private static void readHeaders(RestoreFile f, File file)
	{
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
		{
			for (String line = r.readLine(); line != null && !line.isEmpty(); line = r.readLine())
			{
				int i = line.indexOf(':');
				String value = i < 0 ? "" : line.substring(i + 1).trim();
				switch (i < 0 ? "" : line.substring(0, i).trim().toLowerCase())
				{
					case "subject": f.setExMailSubject(value); f.setDisplayName(value); break;
					case "from": f.setExMailFrom(value); break;
					case "to": f.setExMailTo(value); break;
					case "cc": f.setExMailCCs(value); break;
					case "date":
						String t = Long.toString(ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli());
						f.setExMailRecievedDate(t);
						f.setExMailSentDate(t);
						break;
					default:
				}
			}
		}
		catch (IOException | RuntimeException e)
		{
			// header lines after one that cannot be read are left out
		}
	}
}
