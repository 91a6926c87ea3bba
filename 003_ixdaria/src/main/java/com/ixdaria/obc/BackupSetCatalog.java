package com.ixdaria.obc;

import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.core.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user profile that the backup server sends (GetProfile) and takes back (SetProfile):
 * <pre>
 * &lt;ROOT&gt;&lt;USER LOGIN_NAME=".." PASSWORD=".." LANGUAGE=".." .../&gt;&lt;BACKUP_SET ID=".." NAME=".." TYPE=".."&gt;...&lt;/BACKUP_SET&gt;...&lt;/ROOT&gt;
 * </pre>
 * A refused sign-in comes as &lt;ROOT&gt;&lt;USER ERROR="PASSWORD_INCORRECT"/&gt;&lt;/ROOT&gt; and is thrown as the
 * client's login exception. A backup set is written from its current settings (sources, schedules,
 * filters, retention, local copy and the settings dialog's options) under the names of the account
 * XML, which readFrom reads back; what else a fetched set element holds is kept as it came.
 */
public class BackupSetCatalog
	implements Cloneable
{
	private final AppConfig appConfig;

	private Map userAttributes = new LinkedHashMap();

	private ArrayList backupSets = new ArrayList();

	/** Backup set id to the element it was read from. */
	private Map setNodes = new HashMap();

	private ArrayList contacts = new ArrayList();

	public BackupSetCatalog(AppConfig appConfig)
	{
		this.appConfig = appConfig;
	}

	public BackupSetCatalog(AppConfig appConfig, InputStream in)
		throws AddOnModulesExceededException, ClientTypeIncorrectException, PasswordIncorrectException,
			ServerStoppedException, UserLockedException, UserNotExistException, UserQuotaExceededException,
			UserSuspendedException, IOException
	{
		this(appConfig);
		readFrom(in);
	}

	/* ---- reading ---- */

	public void readFrom(InputStream in)
		throws AddOnModulesExceededException, ClientTypeIncorrectException, PasswordIncorrectException,
			ServerStoppedException, UserLockedException, UserNotExistException, UserQuotaExceededException,
			UserSuspendedException, IOException
	{
		if (in == null)
			throw new ConnectionException("[BackupSetCatalog] no reply from the backup server");
		XmlNode root = XmlDecoder.firstChild(XmlDecoder.parse(in));
		XmlDecoder.checkTagName(root, "ROOT");

		Map attrs = new LinkedHashMap();
		ArrayList sets = new ArrayList();
		Map nodes = new HashMap();
		ArrayList contactList = new ArrayList();
		for (Enumeration e = root.getChildren(); e.hasMoreElements();)
		{
			XmlNode node = (XmlNode) e.nextElement();
			if ("USER".equals(node.getName()))
			{
				String error = node.getAttribute("ERROR");
				if (error != null && !"".equals(error))
					throwLoginError(error);
				for (Enumeration a = node.getAttributeNames(); a.hasMoreElements();)
				{
					String name = (String) a.nextElement();
					attrs.put(name, node.getAttribute(name));
				}
				for (Enumeration c = node.getChildren(); c.hasMoreElements();)
				{
					XmlNode child = (XmlNode) c.nextElement();
					if ("CONTACT".equals(child.getName()))
						contactList.add(new ContactEntry(child.getAttribute("ID"), nonNull(child.getAttribute("NAME")), nonNull(child.getAttribute("EMAIL"))));
				}
			}
			else if ("BACKUP_SET".equals(node.getName()))
			{
				BackupSet bs = new BackupSet(appConfig);
				String id = node.getAttribute("ID");
				if (id != null)
					bs.setId(id);
				bs.setName(nonNull(node.getAttribute("NAME")));
				bs.setType(nonNull(node.getAttribute("TYPE")));
				// a database set's server and spool folder, under the profile's own attribute names
				bs.setUser(nonNull(node.getAttribute("ADMIN_USERNAME")));
				bs.setPassword(nonNull(node.getAttribute("ADMIN_PASSWORD")));
				bs.setWorkDir(nonNull(node.getAttribute("WORKING_DIR")));
				bs.setHost(nonNull(node.getAttribute("ORACLE_HOST")));
				bs.setPort(node.getAttribute("TNS_PORT"));
				bs.setSid(nonNull(node.getAttribute("ORACLE_SID")));
				bs.setDataPath(nonNull(node.getAttribute("DATA_PATH")));
				bs.setLotusConfig(node.getAttribute("NOTES_INI"));
				String days = node.getAttribute("LOG_RETENTION_DAYS");
				if (days != null && !"".equals(days))
					bs.setLogRetentionDays(Integer.parseInt(days));
				ArrayList selected = new ArrayList();
				ArrayList deselected = new ArrayList();
				for (Enumeration c = node.getChildren(); c.hasMoreElements();)
				{
					XmlNode child = (XmlNode) c.nextElement();
					if ("SEL-SOURCE".equals(child.getName()))
						selected.add(text(child));
					else if ("DE-SOURCE".equals(child.getName()))
						deselected.add(text(child));
					else if ("CDP".equals(child.getName()))
						readCdp(bs, child);
					else if ("VMware".equals(child.getName()))
					{
						// a VMware set's host, as the set's info.xml (DecryptSetInfo) keeps it
						bs.setHypervisorType(child.getAttribute("type"));
						bs.setVersion(child.getAttribute("type"));
						bs.setHost(nonNull(child.getAttribute("host")));
						bs.setPort(child.getAttribute("port"));
						bs.setSshPort(child.getAttribute("sshport"));
						bs.setUser(nonNull(child.getAttribute("username")));
						bs.setPassword(StringUtil.decode(child.getAttribute("password")));
					}
					else if ("DAILY_SCHEDULE".equals(child.getName()))
						bs.getDailySchedules().add(new DailySchedule(nonNull(child.getAttribute("ID")), nonNull(child.getAttribute("NAME")),
							(int) Math.max(attrNumber(child, "HOUR"), 0), (int) Math.max(attrNumber(child, "MINUTE"), 0), (int) attrNumber(child, "DURATION"),
							nonNull(child.getAttribute("BACKUP_TYPE")), (int) attrNumber(child, "BACKUP_INTERVAL"), true));
					else if ("WEEKLY_SCHEDULE".equals(child.getName()))
						bs.getWeeklySchedules().add(new WeeklySchedule(nonNull(child.getAttribute("ID")), nonNull(child.getAttribute("NAME")),
							flag(child, "SUN"), flag(child, "MON"), flag(child, "TUE"), flag(child, "WED"), flag(child, "THU"), flag(child, "FRI"),
							flag(child, "SAT"), "" + Math.max(attrNumber(child, "HOUR"), 0), "" + Math.max(attrNumber(child, "MINUTE"), 0), "" + attrNumber(child, "DURATION"),
							nonNull(child.getAttribute("BACKUP_TYPE")), (int) attrNumber(child, "BACKUP_INTERVAL"), true));
					else if ("CUSTOM_SCHEDULE".equals(child.getName()))
						bs.getCustomSchedules().add(new CustomSchedule(nonNull(child.getAttribute("ID")), nonNull(child.getAttribute("NAME")),
							nonNull(child.getAttribute("DATE")), "" + Math.max(attrNumber(child, "HOUR"), 0), "" + Math.max(attrNumber(child, "MINUTE"), 0),
							"" + attrNumber(child, "DURATION"), nonNull(child.getAttribute("BACKUP_TYPE")), (int) attrNumber(child, "BACKUP_INTERVAL"), true));
					else if ("FILTER".equals(child.getName()))
					{
						ArrayList patterns = new ArrayList();
						for (Enumeration p = child.getChildren(); p.hasMoreElements();)
						{
							XmlNode pattern = (XmlNode) p.nextElement();
							if ("PATTERN".equals(pattern.getName()))
								patterns.add(text(pattern));
						}
						bs.getFileFilters().add(new FileFilter2(nonNull(child.getAttribute("ID")), nonNull(child.getAttribute("NAME")), nonNull(child.getAttribute("TOP_DIR")),
							nonNull(child.getAttribute("TYPE")), flag(child, "INCLUDE"), flag(child, "ONLY"), flag(child, "APPLY_DIR"), flag(child, "APPLY_FILE"), patterns));
					}
					else if ("RETENTION_POLICY".equals(child.getName()))
						bs.setRetention(readRetention(child));
					else if ("EXTRA_LOCAL_BACKUP".equals(child.getName()))
					{
						ExtraLocalBackup local = new ExtraLocalBackup(appConfig);
						local.setEnabled(flag(child, "ENABLED"));
						local.setCompress(flag(child, "ZIP"));
						local.setLocalPath(nonNull(child.getAttribute("BACKUP_TO")));
						local.setSkipOffsite(flag(child, "SKIP_OFFSITE_BACKUP"));
						local.setPurge(flag(child, "ENABLE_RETENTION"));
						local.setRetentionUnit(child.getAttribute("UNIT"));
						local.setRetentionCount((int) Math.max(attrNumber(child, "PERIOD"), 0));
						bs.setLocalBackup(local);
					}
				}
				// after the CDP element, whose options replace the set's own
				readSettings(bs, node);
				bs.setSelectedPaths(selected);
				bs.setExcludedPaths(deselected);
				sets.add(bs);
				nodes.put(bs.getId(), node);
			}
		}
		this.userAttributes = attrs;
		this.backupSets = sets;
		this.setNodes = nodes;
		this.contacts = contactList;
	}

	private static void throwLoginError(String error)
		throws AddOnModulesExceededException, ClientTypeIncorrectException, PasswordIncorrectException,
			ServerStoppedException, UserLockedException, UserNotExistException, UserQuotaExceededException,
			UserSuspendedException, IOException
	{
		if ("CLIENT_TYPE_INCORRECT".equals(error))
			throw new ClientTypeIncorrectException();
		else if ("PASSWORD_INCORRECT".equals(error))
			throw new PasswordIncorrectException();
		else if ("PASSWORD_INCORRECT_LOCK_WARN".equals(error))
			throw new LoginLockWarningException();
		else if ("USER_NOT_EXIST".equals(error))
			throw new UserNotExistException();
		else if ("USER_SUSPENDED".equals(error))
			throw new UserSuspendedException();
		else if ("USER_LOCKED".equals(error))
			throw new UserLockedException();
		else if ("SERVER_STOPPED".equals(error))
			throw new ServerStoppedException();
		else if ("USER_QUOTA_EXCEEDED".equals(error))
			throw new UserQuotaExceededException();
		else if ("ADD_ON_MODULES_QUOTA_EXCEEDED".equals(error))
			throw new AddOnModulesExceededException();
		else
			throw new IOException(error);
	}

	public void loadFrom(File file) throws IOException
	{
		InputStream in = new FileInputStream(file);
		try
		{
			readFrom(in);
		}
		catch (LoginException e)
		{
			// a saved profile holds no login reply; ProfileUploadTask takes I/O failures only
			throw new IOException(e.getMessage(), e);
		}
		finally
		{
			in.close();
		}
	}

	/* ---- writing ---- */

	public void saveTo(File file) throws IOException
	{
		OutputStream out = new FileOutputStream(file);
		try
		{
			out.write(toXmlString().getBytes("UTF8"));
		}
		finally
		{
			out.close();
		}
	}

	public String toXmlString()
	{
		StringBuffer sb = new StringBuffer("<ROOT><USER");
		for (Iterator it = userAttributes.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			appendAttribute(sb, (String) e.getKey(), (String) e.getValue());
		}
		sb.append(">");
		for (int i = 0; i < contacts.size(); i++)
		{
			ContactEntry contact = (ContactEntry) contacts.get(i);
			sb.append("<CONTACT");
			appendAttribute(sb, "ID", contact.getId());
			appendAttribute(sb, "NAME", contact.getName());
			appendAttribute(sb, "EMAIL", contact.getEmail());
			sb.append("/>");
		}
		sb.append("</USER>");
		for (int i = 0; i < backupSets.size(); i++)
		{
			BackupSet bs = (BackupSet) backupSets.get(i);
			XmlNode node = (XmlNode) setNodes.get(bs.getId());
			sb.append("<BACKUP_SET");
			// the set's settings as it holds them now; the other attributes and elements of a
			// fetched set as they came, in the order of the account XML
			Map attrs = setAttributes(bs, node);
			for (Iterator it = attrs.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry) it.next();
				appendAttribute(sb, (String) e.getKey(), (String) e.getValue());
			}
			for (Enumeration a = node == null ? null : node.getAttributeNames(); a != null && a.hasMoreElements();)
			{
				String name = (String) a.nextElement();
				if (!attrs.containsKey(name))
					appendAttribute(sb, name, node.getAttribute(name));
			}
			sb.append(">");
			for (int j = 0; j < CHILDREN.length; j++)
			{
				if (WRITTEN.contains(CHILDREN[j]))
					appendChildren(sb, bs, CHILDREN[j]);
				else
					appendFetched(sb, node, CHILDREN[j], true);
			}
			appendFetched(sb, node, null, false);
			sb.append("</BACKUP_SET>");
		}
		return sb.append("</ROOT>").toString();
	}

	/** The child elements of a set, in the order the account XML (UserAccount) keeps them. */
	private static final String[] CHILDREN = { "SEL-SOURCE", "DE-SOURCE", "RUN_BACKUP", "DAILY_SCHEDULE", "WEEKLY_SCHEDULE", "MONTH_SCHEDULE",
		"CUSTOM_SCHEDULE", "FILTER", "RETENTION_POLICY", "FAST_BACKUP", "SHARING", "PRE_CMD", "POST_CMD", "ARCHIVE", "INTEGRITY_CHECK",
		"ALLOWED_IP", "EXTRA_LOCAL_BACKUP", "DELTA_WEEKLY_SCHEDULE", "DELTA_MONTHLY_SCHEDULE", "CDP", "ENCRYPTING_KEY" };

	/** The child elements written from the set; readFrom reads them back. */
	private static final List WRITTEN = Arrays.asList(new String[] { "SEL-SOURCE", "DE-SOURCE", "DAILY_SCHEDULE", "WEEKLY_SCHEDULE",
		"CUSTOM_SCHEDULE", "FILTER", "RETENTION_POLICY", "EXTRA_LOCAL_BACKUP" });

	/** The attributes of a set that the client's screens set, from the set's current settings; readFrom reads them back. */
	private static Map setAttributes(BackupSet bs, XmlNode node)
	{
		Map attrs = new LinkedHashMap();
		attrs.put("ID", bs.getId());
		attrs.put("NAME", bs.getName());
		attrs.put("TYPE", bs.getType());
		// a VMware set keeps its host and login in its VMware element
		if (node == null || !hasChild(node, "VMware"))
		{
			attrs.put("ADMIN_USERNAME", bs.getUser());
			attrs.put("ADMIN_PASSWORD", bs.getPassword());
			attrs.put("ORACLE_HOST", bs.getHost());
			attrs.put("TNS_PORT", bs.getPort());
			attrs.put("ORACLE_SID", bs.getSid());
		}
		attrs.put("DATA_PATH", bs.getDataPath());
		attrs.put("LAN_DOMAIN", bs.getDomain());
		attrs.put(Platform.isWindows ? "WIN_FOLLOW_LINK" : "FOLLOW_LINK", yn(bs.isLinkFlag()));
		attrs.put("ENABLE_DELTA_BLOCK", yn(bs.isAllowIncremental()));
		attrs.put("MAX_DELTA_NO", Integer.toString(bs.getMaxDeltaCount()));
		attrs.put("SCHEDULE_HOST", scheduleHost(bs, node));
		attrs.put("ENABLED_OFFLINE_BACKUP", yn(bs.isOfflineBackupEnabled()));
		attrs.put("ENABLED_LOGOUT_BACKUP", yn(bs.isLogoutModeEnabled()));
		attrs.put("COMPRESS_TYPE", Integer.toString(bs.getCompressionType()));
		attrs.put("SKIP_EMPTY_FOLDER", yn(bs.isSkipEmpty()));
		attrs.put("SKIP_ON_ERROR", yn(bs.isSkipOnError()));
		return attrs;
	}

	/**
	 * The computers the set's schedule runs on: this one when its schedule is on here, else the
	 * fetched list without this one.
	 */
	private static String scheduleHost(BackupSet bs, XmlNode node)
	{
		String host = Platform.getHostName();
		if (bs.isScheduleEnabled())
			return host;
		ArrayList hosts = new ArrayList(Arrays.asList(nonNull(node == null ? null : node.getAttribute("SCHEDULE_HOST")).split(",")));
		hosts.remove(host);
		hosts.remove("");
		return String.join(",", hosts);
	}

	private static boolean hasChild(XmlNode node, String name)
	{
		for (Enumeration c = node.getChildren(); c.hasMoreElements();)
			if (name.equals(((XmlNode) c.nextElement()).getName()))
				return true;
		return false;
	}

	/** The fetched child elements of the given name, or (named false) of names not in CHILDREN. */
	private static void appendFetched(StringBuffer sb, XmlNode node, String name, boolean named)
	{
		for (Enumeration c = node == null ? null : node.getChildren(); c != null && c.hasMoreElements();)
		{
			XmlNode child = (XmlNode) c.nextElement();
			if (named ? name.equals(child.getName()) : child.getName() != null && !Arrays.asList(CHILDREN).contains(child.getName()))
				appendNode(sb, child);
		}
	}

	/** The child elements of the given name, from the set's current settings. */
	private static void appendChildren(StringBuffer sb, BackupSet bs, String tag)
	{
		if ("SEL-SOURCE".equals(tag))
			appendPaths(sb, tag, bs.getSelectedPaths());
		else if ("DE-SOURCE".equals(tag))
			appendPaths(sb, tag, bs.getExcludedPaths());
		else if ("DAILY_SCHEDULE".equals(tag))
		{
			for (int i = 0; i < bs.getDailySchedules().size(); i++)
			{
				DailySchedule s = (DailySchedule) bs.getDailySchedules().get(i);
				appendSchedule(sb, tag, s, s.getSchedule(), "");
			}
		}
		else if ("WEEKLY_SCHEDULE".equals(tag))
		{
			String[] names = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };
			for (int i = 0; i < bs.getWeeklySchedules().size(); i++)
			{
				WeeklySchedule s = (WeeklySchedule) bs.getWeeklySchedules().get(i);
				StringBuffer days = new StringBuffer();
				for (int d = 0; d < names.length; d++)
					appendAttribute(days, names[d], yn(s.isDayEnabled(d)));
				appendSchedule(sb, tag, s, s.getStartTime(), days.toString());
			}
		}
		else if ("CUSTOM_SCHEDULE".equals(tag))
		{
			for (int i = 0; i < bs.getCustomSchedules().size(); i++)
			{
				CustomSchedule s = (CustomSchedule) bs.getCustomSchedules().get(i);
				StringBuffer date = new StringBuffer();
				appendAttribute(date, "DATE", s.getPath());
				appendSchedule(sb, tag, s, s.getSchedule(), date.toString());
			}
		}
		else if ("FILTER".equals(tag))
		{
			for (int i = 0; bs.getFileFilters() != null && i < bs.getFileFilters().size(); i++)
			{
				FileFilter2 f = (FileFilter2) bs.getFileFilters().get(i);
				sb.append("<FILTER");
				appendAttribute(sb, "ID", f.getKey());
				appendAttribute(sb, "NAME", f.getName());
				appendAttribute(sb, "TYPE", f.getMatchMode());
				appendAttribute(sb, "TOP_DIR", f.getTopDir());
				appendAttribute(sb, "INCLUDE", yn(f.isInclude()));
				appendAttribute(sb, "ONLY", yn(f.isOnlyFiles()));
				appendAttribute(sb, "APPLY_DIR", yn(f.isMatchDirs()));
				appendAttribute(sb, "APPLY_FILE", yn(f.isMatchFiles()));
				sb.append(">");
				appendPaths(sb, "PATTERN", f.getPatterns());
				sb.append("</FILTER>");
			}
		}
		else if ("RETENTION_POLICY".equals(tag) && bs.getRetention() != null)
		{
			Retention r = bs.getRetention();
			sb.append("<RETENTION_POLICY");
			appendAttribute(sb, "UNIT", r.getUnit());
			appendAttribute(sb, "PERIOD", Integer.toString(r.getValue()));
			sb.append(r.getRules().isEmpty() ? ">" : "><RETENTION_SETTING>");
			for (int i = 0; i < r.getRules().size(); i++)
			{
				RetentionPolicy p = (RetentionPolicy) r.getRules().get(i);
				sb.append("<SETTING");
				appendAttribute(sb, "TYPE", p.getType());
				appendAttribute(sb, "NUMBERS_TO_KEEP", Integer.toString(p.getRetentionNum()));
				sb.append("/>");
			}
			sb.append(r.getRules().isEmpty() ? "</RETENTION_POLICY>" : "</RETENTION_SETTING></RETENTION_POLICY>");
		}
		else if ("EXTRA_LOCAL_BACKUP".equals(tag) && bs.getLocalBackup() != null)
		{
			ExtraLocalBackup l = bs.getLocalBackup();
			sb.append("<EXTRA_LOCAL_BACKUP");
			appendAttribute(sb, "ENABLED", yn(l.isEnabled()));
			appendAttribute(sb, "ZIP", yn(l.isCompress()));
			appendAttribute(sb, "BACKUP_TO", l.getLocalPath());
			appendAttribute(sb, "SKIP_OFFSITE_BACKUP", yn(l.isSkipOffsite()));
			appendAttribute(sb, "ENABLE_RETENTION", yn(l.isPurge()));
			appendAttribute(sb, "UNIT", l.getRetentionUnit());
			appendAttribute(sb, "PERIOD", Integer.toString(l.getRetentionCount()));
			sb.append("/>");
		}
	}

	/** A schedule element; the time's second is the schedule's duration in hours (-1 for none). */
	private static void appendSchedule(StringBuffer sb, String tag, Schedule s, Time time, String more)
	{
		Time t = (time == null ? new Time() : time);
		sb.append('<').append(tag);
		appendAttribute(sb, "ID", s.getId());
		appendAttribute(sb, "NAME", s.getName());
		sb.append(more);
		appendAttribute(sb, "HOUR", Integer.toString(t.getHour()));
		appendAttribute(sb, "MINUTE", Integer.toString(t.getMinute()));
		appendAttribute(sb, "DURATION", Integer.toString(t.getSecond()));
		appendAttribute(sb, "BACKUP_TYPE", s.getType());
		appendAttribute(sb, "BACKUP_INTERVAL", Integer.toString(s.getInterval()));
		sb.append("/>");
	}

	private static String yn(boolean b)
	{
		return b ? "Y" : "N";
	}

	private static void appendPaths(StringBuffer sb, String tag, ArrayList paths)
	{
		for (int i = 0; paths != null && i < paths.size(); i++)
			sb.append('<').append(tag).append('>').append(StringUtil.escapeXml(nonNull((String) paths.get(i)))).append("</").append(tag).append('>');
	}

	private static void appendNode(StringBuffer sb, XmlNode node)
	{
		if (node.getName() == null)
		{
			if (node.getText() != null)
				sb.append(StringUtil.escapeXml(node.getText()));
			return;
		}
		sb.append('<').append(node.getName());
		for (Enumeration a = node.getAttributeNames(); a.hasMoreElements();)
		{
			String name = (String) a.nextElement();
			appendAttribute(sb, name, node.getAttribute(name));
		}
		if (node.hasNoChildren())
		{
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (Enumeration c = node.getChildren(); c.hasMoreElements();)
			appendNode(sb, (XmlNode) c.nextElement());
		sb.append("</").append(node.getName()).append('>');
	}

	private static void appendAttribute(StringBuffer sb, String name, String value)
	{
		sb.append(' ').append(name).append("=\"").append(StringUtil.escapeXml(nonNull(value))).append('"');
	}

	/**
	 * A set's CDP element: whether CDP runs for it and on which computer, the CDP job length and
	 * the shortest time between two uploads of a file (minutes), and the idle checks that hold
	 * CDP uploads back (CPU in percent, network in bytes a second, disk quiet for some seconds).
	 * A check is on only when its threshold is given.
	 */
	private static void readCdp(BackupSet bs, XmlNode cdp)
	{
		long cpu = attrNumber(cdp, "IDLEBKP_CPU_TSH"), network = attrNumber(cdp, "IDLEBKP_NWK_TSH"), disk = attrNumber(cdp, "IDLEBKP_IPT_OBSERVE_FOR_SECOND");
		boolean checkCpu = "Y".equals(cdp.getAttribute("IDLEBKP_IS_CONSIDER_CPU")) && cpu >= 0;
		boolean checkNetwork = "Y".equals(cdp.getAttribute("IDLEBKP_IS_CONSIDER_NWK")) && network >= 0;
		boolean checkDisk = "Y".equals(cdp.getAttribute("IDLEBKP_IS_CONSIDER_IPT")) && disk >= 0;
		long mark = attrNumber(cdp, "CDP_TIME_MARK_INTERVAL"), update = attrNumber(cdp, "CDP_MIN_UPDATE_INTERVAL");
		String type = cdp.getAttribute("TYPE");
		bs.setCdpOptions(new BackupOptions3(mark < 0 ? 60 : (int) mark, update < 0 ? 10 : (int) update, "Y".equals(cdp.getAttribute("EXCLUDE_SYSTEM_FILES")),
			type == null || "".equals(type) ? "all-volume" : type, new ArrayList(), new ArrayList(), nonNull(cdp.getAttribute("CDP_COMPUTER_NAME")),
			"Y".equals(cdp.getAttribute("ENABLED_CDP")), checkCpu, Math.max(cpu, 0), checkNetwork, Math.max(network, 0), checkDisk, (int) Math.max(disk, 0)));
		bs.setIdleChecks(checkCpu, (int) Math.max(cpu, 0), checkNetwork, (int) Math.max(network, 0), checkDisk, (int) Math.max(disk, 0));
	}

	/**
	 * The settings of a set's own attributes that the settings dialog changes; an absent one
	 * leaves the set's default.
	 */
	private static void readSettings(BackupSet bs, XmlNode node)
	{
		String link = node.getAttribute(Platform.isWindows ? "WIN_FOLLOW_LINK" : "FOLLOW_LINK");
		if (link != null)
			bs.setLinkFlag("Y".equals(link));
		if (node.getAttribute("ENABLE_DELTA_BLOCK") != null)
			bs.setAllowIncremental(flag(node, "ENABLE_DELTA_BLOCK"));
		if (attrNumber(node, "MAX_DELTA_NO") > 0)
			bs.setMaxDeltaCount((int) attrNumber(node, "MAX_DELTA_NO"));
		String hosts = node.getAttribute("SCHEDULE_HOST");
		if (hosts != null)
			bs.setScheduleEnabled(Arrays.asList(hosts.split(",")).contains(Platform.getHostName()));
		bs.setOfflineBackupEnabled(flag(node, "ENABLED_OFFLINE_BACKUP"));
		bs.setLogoutModeEnabled(flag(node, "ENABLED_LOGOUT_BACKUP"));
		bs.setDomainName(node.getAttribute("LAN_DOMAIN"));
		if (attrNumber(node, "COMPRESS_TYPE") >= 0)
			bs.setCompress(attrNumber(node, "COMPRESS_TYPE") > 0);
		if (node.getAttribute("SKIP_EMPTY_FOLDER") != null)
			bs.setSkipEmpty(flag(node, "SKIP_EMPTY_FOLDER"));
		if (node.getAttribute("SKIP_ON_ERROR") != null)
			bs.setSkipOnError(flag(node, "SKIP_ON_ERROR"));
	}

	/** A RETENTION_POLICY element: its unit and period, and the rules of its RETENTION_SETTING elements. */
	private static Retention readRetention(XmlNode node)
	{
		long period = attrNumber(node, "PERIOD");
		Retention retention = new Retention(node.getAttribute("UNIT") == null ? "DAYS" : node.getAttribute("UNIT"), period < 0 ? 7 : (int) period);
		for (Enumeration c = node.getChildren(); c.hasMoreElements();)
		{
			XmlNode setting = (XmlNode) c.nextElement();
			for (Enumeration i = "RETENTION_SETTING".equals(setting.getName()) ? setting.getChildren() : null; i != null && i.hasMoreElements();)
			{
				XmlNode item = (XmlNode) i.nextElement();
				if ("SETTING".equals(item.getName()) && attrNumber(item, "NUMBERS_TO_KEEP") > 0)
					retention.getRules().add(new RetentionPolicy(item.getAttribute("TYPE"), (int) attrNumber(item, "NUMBERS_TO_KEEP")));
			}
		}
		return retention;
	}

	/** A whole-number attribute, or -1 when it is absent or empty. */
	private static long attrNumber(XmlNode node, String name)
	{
		String v = node.getAttribute(name);
		return v == null || "".equals(v) ? -1 : Long.parseLong(v);
	}

	private static boolean flag(XmlNode node, String name)
	{
		return "Y".equals(node.getAttribute(name));
	}

	private static String nonNull(String s)
	{
		return (s == null ? "" : s);
	}

	/** The text of an element: the parser keeps it as the element's first child. */
	private static String text(XmlNode node)
	{
		Enumeration kids = node.getChildren();
		return kids.hasMoreElements() ? nonNull(((XmlNode) kids.nextElement()).getText()) : "";
	}

	/* ---- account ---- */

	public String getLoginName()
	{
		return (String) userAttributes.get("LOGIN_NAME");
	}

	/** Prefix of the local copy folder of this account: its login name. */
	public String getRoot()
	{
		return getLoginName();
	}

	/** The account's folder name on the server ("LOGIN#n" when the name was reused), or null. */
	public String getCode()
	{
		return attribute("CODE");
	}

	public String getPassword()
	{
		return (String) userAttributes.get("PASSWORD");
	}

	public String getLanguage()
	{
		return (String) userAttributes.get("LANGUAGE");
	}

	/**
	 * The server sent its default profile for this user (SYSTEM_PROFILE="Y"); the client then
	 * uploads the profile as its own.
	 */
	public boolean usesSystemProfile()
	{
		return "Y".equals(userAttributes.get("SYSTEM_PROFILE"));
	}

	/**
	 * Clears the system-profile mark before the profile is uploaded as the user's own.
	 */
	public void resetForUpload()
	{
		userAttributes.remove("SYSTEM_PROFILE");
	}

	/**
	 * A language is supported unless the profile names the languages allowed (LANGUAGES, a comma
	 * list) and this one is not among them.
	 */
	public boolean supportsLanguage(String language)
	{
		String list = (String) userAttributes.get("LANGUAGES");
		if (list == null || "".equals(list.trim()))
			return true;
		String[] langs = list.split(",");
		for (int i = 0; i < langs.length; i++)
			if (langs[i].trim().equals(language))
				return true;
		return false;
	}

	/* ---- backup sets ---- */

	/** The account's contacts (CONTACT elements of the profile), in their order. */
	public ArrayList getContacts()
	{
		return contacts;
	}

	public void setContacts(ArrayList contacts)
	{
		this.contacts = (contacts == null ? new ArrayList() : contacts);
	}

	public ArrayList getBackupSets()
	{
		return backupSets;
	}

	public BackupSet getBackupSetByID(String id)
	{
		for (int i = 0; i < backupSets.size(); i++)
		{
			BackupSet bs = (BackupSet) backupSets.get(i);
			if (bs.getId().equals(id))
				return bs;
		}
		return null;
	}

	public BackupSet getBackupSetById(String id)
	{
		return getBackupSetByID(id);
	}

	public BackupSet getBackupSetByName(String name)
	{
		for (int i = 0; i < backupSets.size(); i++)
		{
			BackupSet bs = (BackupSet) backupSets.get(i);
			if (bs.getName().equals(name))
				return bs;
		}
		return null;
	}

	public Object clone()
	{
		BackupSetCatalog that = new BackupSetCatalog(appConfig);
		that.userAttributes = new LinkedHashMap(this.userAttributes);
		that.setNodes = new HashMap(this.setNodes);
		for (int i = 0; i < backupSets.size(); i++)
			that.backupSets.add(((BackupSet) backupSets.get(i)).clone());
		that.contacts = new ArrayList(this.contacts);
		return that;
	}

	public boolean equals(Object o)
	{
		return (o instanceof BackupSetCatalog) && toXmlString().equals(((BackupSetCatalog) o).toXmlString());
	}

	public int hashCode()
	{
		return toXmlString().hashCode();
	}

	/* ---- account values and add-on modules of the profile ---- */

	private String attribute(String name)
	{
		return (String) userAttributes.get(name);
	}

	private boolean flag(String name)
	{
		return "Y".equalsIgnoreCase(attribute(name));
	}

	private long number(String name, long otherwise)
	{
		try
		{
			return Long.parseLong(attribute(name).trim());
		}
		catch (Exception e)
		{
			return otherwise;
		}
	}

	public void setPassword(String password)
	{
		userAttributes.put("PASSWORD", password);
	}

	public void setLanguage(String language)
	{
		userAttributes.put("LANGUAGE", language);
	}

	public void setOwner(String owner)
	{
		userAttributes.put("OWNER", owner);
	}

	public boolean isDeltaMergeEnabled() { return flag("ENABLED_DELTA_MERGE"); }
	public boolean isDeltaBlockEnabled() { return flag("ENABLED_DELTA_BLOCK"); }
	public boolean isExchangeEnabled() { return flag("ENABLED_MSEXCHANGE"); }
	public boolean isMSExchangeMailEnabled() { return flag("ENABLED_EXCHANGE_MAILBOX"); }
	public boolean isLotusNotesEnabled() { return flag("ENABLED_LOTUS_NOTES"); }
	public boolean isLotusDominoEnabled() { return flag("ENABLED_LOTUS_DOMINO"); }
	public boolean isCdpEnabled() { return flag("ENABLED_CDP"); }
	public static boolean isCdpEnabled(BackupSet set) { return set.isCdpEnabled(); }
	public static boolean usesCdpHost(BackupSet set) { return set.usesCdp(); }
	public static String getCdpHost(BackupSet set) { return set.getCdpHost(); }
	public boolean isNasJvmRoyaltyEnabled() { return flag("ENABLED_NAS_CLIENT"); }
	public boolean isEncryptEnabled() { return flag("ENABLED_ENCRYPTION"); }
	public boolean isCompressEnabled() { return flag("ENABLED_COMPRESSION"); }
	public boolean isCompressIndex() { return flag("COMPRESS_INDEX"); }
	public boolean isOracleEnabled() { return flag("ENABLED_ORACLE"); }
	public boolean isMySqlEnabled() { return flag("ENABLED_MYSQL"); }
	public boolean isSqlEnabled() { return flag("ENABLED_MSSQL"); }
	public boolean isHyperVEnabled() { return flag("ENABLED_HYPERV"); }
	public boolean isSystemEnabled() { return flag("ENABLED_SYSTEM_STATE"); }
	public boolean isShadowProtectEnabled() { return flag("ENABLED_SHADOWPROTECT"); }
	public boolean isBackupBackupEnabled() { return flag("ENABLED_VMWARE"); }

	/** The server's licence for this client; absent means not licensed. */
	public boolean isLicensed() { return flag("LICENSED"); }

	/** The account is of a paid edition; absent means not. */
	public boolean isPaidEdition() { return flag("PAID_EDITION"); }

	/** Request timeout of a backup set, in seconds (TIMEOUT, default 900). */
	public int getTimeout()
	{
		return (int) number("TIMEOUT", 900);
	}

	/** Largest file a backup may take, in bytes (FILE_SIZE_LIMIT); 0 for no limit. */
	public long getFileSizeLimit()
	{
		return number("FILE_SIZE_LIMIT", 0);
	}

	/**
	 * The add-on quotas of the account, in the order the server writes them: Hyper-V virtual
	 * machines (MS_VM_QUOTA), VMware ones (VMWARE_QUOTA), Exchange DAG servers (MSEXCHANGE_QUOTA);
	 * 0 when absent.
	 */
	public int getProfileSetting1()
	{
		return (int) number("MS_VM_QUOTA", 0);
	}

	public int getProfileSetting2()
	{
		return (int) number("VMWARE_QUOTA", 0);
	}

	public int getProfileSetting3()
	{
		return (int) number("MSEXCHANGE_QUOTA", 0);
	}

	/** How many mailboxes the account may back up by MAPI (EXCHANGE_MAILBOX_QUOTA); 0 when absent. */
	public int getExchangeMailboxQuota()
	{
		return (int) number("EXCHANGE_MAILBOX_QUOTA", 0);
	}

	/** Whether adverts come from the advert server (ADS_FROM_AD_SERVER) rather than the backup server. */
	public boolean getServerSetting()
	{
		return flag("ADS_FROM_AD_SERVER");
	}

	/** Version of the backup server that sent the profile (SERVER_VERSION), or null. */
	public String getServerVersion()
	{
		return attribute("SERVER_VERSION");
	}

	/* ---- more ways to the backup sets ---- */

	public ArrayList getAllBackupSets()
	{
		return backupSets;
	}

	public ArrayList getSets()
	{
		return backupSets;
	}

	public void setSets(ArrayList sets)
	{
		this.backupSets = sets;
	}

	/** By id, else by name. */
	public BackupSet getBackupSet(String idOrName)
	{
		BackupSet bs = getBackupSetByID(idOrName);
		return (bs != null ? bs : getBackupSetByName(idOrName));
	}

	public BackupSet findBackupSet(String idOrName)
	{
		return getBackupSet(idOrName);
	}

	/** The first set of the given type, or null. */
	public BackupSet findBackupSetByType(String type)
	{
		for (int i = 0; i < backupSets.size(); i++)
		{
			BackupSet bs = (BackupSet) backupSets.get(i);
			if (bs.getType().equals(type))
				return bs;
		}
		return null;
	}

	private boolean hasType(String type)
	{
		return findBackupSetByType(type) != null;
	}

	/** Whether any set runs an offline backup. */
	public boolean hasOfflineBackupSets()
	{
		for (int i = 0; i < backupSets.size(); i++)
			if (((BackupSet) backupSets.get(i)).isOfflineBackup())
				return true;
		return false;
	}

	/** Whether any set runs a backup when the user logs out. */
	public boolean hasLogoutBackupSets()
	{
		for (int i = 0; i < backupSets.size(); i++)
			if (((BackupSet) backupSets.get(i)).isLogoutBackup())
				return true;
		return false;
	}

	public boolean hasSqlServer() { return hasType("Microsoft SQL Server"); }
	public boolean hasOracle() { return hasType("Oracle Database Server"); }
	public boolean hasMySql() { return hasType("MySQL"); }

	public void load(InputStream in) throws Exception
	{
		readFrom(in);
	}

	public void save(File file) throws IOException
	{
		saveTo(file);
	}
}
