package com.ixdaria.obc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's connection settings, kept in SETTING_HOME/config/config.sys, one KEY=value line
 * each (UTF-8), the form the scheduler's ServerConfigFile reads too: ID (login name), PWD, LANG,
 * PROTOCOL and HOST ("host[:port]") of the backup server, AUTO_LOGIN, the web server's
 * credentials or client key when it asks for them, and the encryption settings of each backup
 * set.
 */
public class ServerInfo
{
	private final File file;

	private final Map props = new LinkedHashMap();

	public ServerInfo(File file)
	{
		this.file = file;
	}

	public ServerInfo(String loginName, String password, String homeDir, String language, String host, String protocol)
	{
		this((File) null);
		setLoginName(loginName);
		setPassword(password);
		set("HOME_DIR", homeDir);
		setLanguage(language);
		setHost(host);
		setProtocol(protocol);
	}

	/* ---- file ---- */

	/** The file these settings are saved in. */
	public File getSystemListFile()
	{
		return file;
	}

	public synchronized void load() throws IOException
	{
		props.clear();
		read(file, props);
	}

	/** Lines without '=' are skipped; a value runs from the first '=' to the end of its line. */
	private static void read(File f, Map into) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				int i = line.indexOf('=');
				if (i > 0)
					into.put(line.substring(0, i), line.substring(i + 1));
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Writes the settings; callers (BackupSet, ProfileLoader) save without a checked exception, so
	 * a write failure comes as an UncheckedIOException.
	 */
	public synchronized void save()
	{
		try
		{
			write();
		}
		catch (IOException e)
		{
			throw new java.io.UncheckedIOException(e);
		}
	}

	private void write() throws IOException
	{
		File dir = file.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try
		{
			for (Iterator it = props.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry) it.next();
				out.write(e.getKey() + "=" + e.getValue() + System.lineSeparator());
			}
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Takes the settings of a legacy config.ini (same form); values already set are kept.
	 */
	public synchronized void importIni(File iniFile) throws IOException
	{
		Map ini = new LinkedHashMap();
		read(iniFile, ini);
		for (Iterator it = ini.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			if (!props.containsKey(e.getKey()))
				props.put(e.getKey(), e.getValue());
		}
	}

	private synchronized String get(String name)
	{
		return (String) props.get(name);
	}

	private synchronized void set(String name, String value)
	{
		if (value == null)
			props.remove(name);
		else
			props.put(name, value);
	}

	public String getProperty(String name)
	{
		return get(name);
	}

	public void setProperty(String name, String value)
	{
		set(name, value);
	}

	/* ---- account ---- */

	public String getLoginName() { return get("ID"); }
	public void setLoginName(String loginName) { set("ID", loginName); }
	public String getLogin() { return getLoginName(); }
	public String getRoot() { return getLoginName(); }
	public String getUser() { return getLoginName(); }
	public String getPassword() { return get("PWD"); }
	/** The "default" encryption key of a backup set is the account's password. */
	public String getDefaultKey() { return getPassword(); }
	public void setPassword(String password) { set("PWD", password); }
	public String getLanguage() { return get("LANG"); }
	public void setLanguage(String language) { set("LANG", language); }
	/** The language as a locale name, e.g. "zh_TW". */
	public String getLocaleName() { return getLanguage(); }
	public String getHomeDir() { return get("HOME_DIR"); }
	/** "Y" to sign in at start-up without the login screen. */
	public String getAutoLogin() { return get("AUTO_LOGIN"); }
	public void setAutoLogin(String autoLogin) { set("AUTO_LOGIN", autoLogin); }

	/* ---- backup server ---- */

	public String getProtocol() { return get("PROTOCOL"); }
	public void setProtocol(String protocol) { set("PROTOCOL", protocol); }

	/** The server as "host" or "host:port". */
	public String getHost() { return get("HOST"); }
	public void setHost(String host) { set("HOST", host); }
	public String getServerHost() { return getHost(); }
	public void setServerHost(String host) { setHost(host); }

	/** The port of {@link #getHost()}, or the protocol's default. */
	public String getPort()
	{
		String host = getHost();
		int pos = (host == null ? -1 : host.lastIndexOf(':'));
		if (pos != -1)
			return host.substring(pos + 1).trim();
		return ("https".equals(getProtocol()) ? "443" : "80");
	}

	/* ---- web server sign-in, client certificate or key, proxy ---- */

	public String getUsername() { return get("WEB_USERNAME"); }
	public String getCertificateFile() { return get("WEB_CERTIFICATE_FILE"); }
	public String getCertificatePassword() { return get("WEB_CERTIFICATE_PASSWORD"); }
	public String getKeyFile() { return get("WEB_KEY_FILE"); }
	public String getKeyPassword() { return get("WEB_KEY_PASSWORD"); }
	public String getAccountName() { return get("WEB_ACCOUNT_NAME"); }
	public String getAccountPassword() { return get("WEB_ACCOUNT_PASSWORD"); }
	public String getProxyHost() { return get("http.proxyHost"); }
	public String getProxyPassword() { return get("PROXY_PASSWORD"); }

	/* ---- profile ---- */

	/**
	 * Keeps the account values of the profile the server sent: its login name and language.
	 */
	public void updateProfile(BackupSetCatalog catalog)
	{
		if (catalog.getLoginName() != null)
			setLoginName(catalog.getLoginName());
		if (catalog.getLanguage() != null && !"".equals(catalog.getLanguage()))
			setLanguage(catalog.getLanguage());
	}

	/**
	 * Same as {@link #updateProfile(BackupSetCatalog)}, after the profile was uploaded.
	 */
	public void setCatalog(BackupSetCatalog catalog)
	{
		updateProfile(catalog);
	}

	/** The last database log a backup took (LAST_BACKUP_ARCHIVED_LOG). */
	public String getLastBackupArchivedLog() { return get("LAST_BACKUP_ARCHIVED_LOG"); }
	public void setLastBackupArchivedLog(String log) { set("LAST_BACKUP_ARCHIVED_LOG", log); }

	/* ---- encryption settings per backup set ---- */

	public CryptoSettings getCryptoSettings(String backupSetId)
	{
		String key = get("CRYPTO-" + backupSetId + "-KEY");
		if (key == null)
			return null;
		CryptoSettings cs = new CryptoSettings();
		cs.setKey(key);
		String flags = get("CRYPTO-" + backupSetId + "-FLAGS");
		if (flags != null)
			cs.decodeFlags(flags);
		return cs;
	}

	public CryptoSettings loadCryptoSettings(String backupSetId)
	{
		return getCryptoSettings(backupSetId);
	}

	public CryptoSettings getCrypto(String backupSetId)
	{
		return getCryptoSettings(backupSetId);
	}

	public void setCrypto(String backupSetId, CryptoSettings crypto)
	{
		set("CRYPTO-" + backupSetId + "-KEY", (crypto == null ? null : crypto.getKey()));
		set("CRYPTO-" + backupSetId + "-FLAGS", (crypto == null ? null : crypto.encodeFlags()));
	}
}
