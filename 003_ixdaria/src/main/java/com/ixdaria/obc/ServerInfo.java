package com.ixdaria.obc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's connection settings, kept in SETTING_HOME/config/config.sys as a properties file:
 * login name and password, the backup server (protocol and "host[:port]"), language, auto-login,
 * the web server's credentials or client key when the server asks for them, and the encryption
 * settings of each backup set.
 */
public class ServerInfo
{
	private final File file;

	private final Properties props = new Properties();

	public ServerInfo(File file)
	{
		this.file = file;
	}

	public ServerInfo(String loginName, String password, String homeDir, String language, String host, String protocol)
	{
		this((File) null);
		setLoginName(loginName);
		setPassword(password);
		set("homeDir", homeDir);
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
		InputStream in = new FileInputStream(file);
		try
		{
			props.clear();
			props.load(in);
		}
		finally
		{
			in.close();
		}
	}

	public synchronized void save() throws IOException
	{
		File dir = file.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		OutputStream out = new FileOutputStream(file);
		try
		{
			props.store(out, "user settings");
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
		Properties ini = new Properties();
		InputStream in = new FileInputStream(iniFile);
		try
		{
			ini.load(in);
		}
		finally
		{
			in.close();
		}
		for (Object k : ini.keySet())
			if (!props.containsKey(k))
				props.put(k, ini.get(k));
	}

	private synchronized String get(String name)
	{
		return props.getProperty(name);
	}

	private synchronized void set(String name, String value)
	{
		if (value == null)
			props.remove(name);
		else
			props.setProperty(name, value);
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

	public String getLoginName() { return get("loginName"); }
	public void setLoginName(String loginName) { set("loginName", loginName); }
	public String getLogin() { return getLoginName(); }
	public String getPassword() { return get("password"); }
	public void setPassword(String password) { set("password", password); }
	public String getLanguage() { return get("language"); }
	public void setLanguage(String language) { set("language", language); }
	public String getHomeDir() { return get("homeDir"); }
	/** "Y" to sign in at start-up without the login screen. */
	public String getAutoLogin() { return get("autoLogin"); }
	public void setAutoLogin(String autoLogin) { set("autoLogin", autoLogin); }

	/* ---- backup server ---- */

	public String getProtocol() { return get("protocol"); }
	public void setProtocol(String protocol) { set("protocol", protocol); }

	/** The server as "host" or "host:port". */
	public String getHost() { return get("host"); }
	public void setHost(String host) { set("host", host); }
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

	public String getUsername() { return get("web.username"); }
	public String getCertificateFile() { return get("web.certificateFile"); }
	public String getCertificatePassword() { return get("web.certificatePassword"); }
	public String getKeyFile() { return get("web.keyFile"); }
	public String getKeyPassword() { return get("web.keyPassword"); }
	public String getAccountName() { return get("web.accountName"); }
	public String getAccountPassword() { return get("web.accountPassword"); }
	public String getProxyHost() { return get("proxy.host"); }
	public String getProxyPassword() { return get("proxy.password"); }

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

	/* ---- encryption settings per backup set ---- */

	public CryptoSettings getCryptoSettings(String backupSetId)
	{
		String key = get("crypto." + backupSetId + ".key");
		if (key == null)
			return null;
		CryptoSettings cs = new CryptoSettings();
		cs.setKey(key);
		String flags = get("crypto." + backupSetId + ".flags");
		if (flags != null)
			cs.decodeFlags(flags);
		return cs;
	}

	public void setCrypto(String backupSetId, CryptoSettings crypto)
	{
		set("crypto." + backupSetId + ".key", (crypto == null ? null : crypto.getKey()));
		set("crypto." + backupSetId + ".flags", (crypto == null ? null : crypto.encodeFlags()));
	}
}
