package com.ixdaria.obc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The client's configuration folder (SETTING_HOME/config) seen as the flat list of settings the
 * configuration utility works with: ID, PWD, LANG, SAVE_PWD, HOST, PROTOCOL, the proxy settings,
 * BSET-id (padding,algorithm,mode,key of a backup set's encryption) and RUN-SCHEDULE-id. The
 * folder keeps them in config.sys (KEY=value lines in UTF-8, see ServerInfo: SAVE_PWD is kept as
 * AUTO_LOGIN, BSET-id as CRYPTO-id-KEY and CRYPTO-id-FLAGS); a ".sys" export is such a file, a
 * ".txt" export holds KEY=VALUE lines.
 */
public class ConfigurationFile
{
	public static final String SYSTEM_FILE = "config.sys";

	/** Utility key to config.sys key, for the account and server settings. */
	private static final String[][] NAMES = {
		{ "ID", "ID" }, { "PWD", "PWD" }, { "LANG", "LANG" }, { "SAVE_PWD", "AUTO_LOGIN" },
		{ "HOST", "HOST" }, { "PROTOCOL", "PROTOCOL" },
		{ "http.proxyHost", "http.proxyHost" }, { "http.proxyPort", "http.proxyPort" },
		{ "https.proxyHost", "https.proxyHost" }, { "https.proxyPort", "https.proxyPort" },
		{ "SOCK4_HOST", "SOCK4_HOST" }, { "SOCK4_PORT", "SOCK4_PORT" },
		{ "SOCK5_HOST", "SOCK5_HOST" }, { "SOCK5_PORT", "SOCK5_PORT" },
		{ "PROXY_USERNAME", "PROXY_USERNAME" }, { "PROXY_PASSWORD", "PROXY_PASSWORD" } };

	private static final String BSET = "BSET-";
	private static final String RUN_SCHEDULE = "RUN-SCHEDULE-";
	private static final String CRYPTO = "CRYPTO-";
	private static final String KEY = "-KEY";
	private static final String FLAGS = "-FLAGS";

	private final File configDir;

	/** The configuration folder of the default setting home, USER_HOME/.obm/config. */
	public ConfigurationFile()
	{
		this(System.getProperty("user.home") + File.separator + ".obm" + File.separator + "config");
	}

	public ConfigurationFile(String configDir)
	{
		this.configDir = new File(configDir);
	}

	public File getConfigDir()
	{
		return configDir;
	}

	public HashMap toMap() throws IOException
	{
		return loadSystemFile(new File(configDir, SYSTEM_FILE));
	}

	/** Prints the folder and each setting as KEY=VALUE, passwords and keys hidden. */
	public void list() throws IOException
	{
		File sys = new File(configDir, SYSTEM_FILE);
		System.out.println("Configuration folder: " + configDir.getAbsolutePath());
		if (!sys.exists())
			throw new IOException("File \"" + sys.getAbsolutePath() + "\" does not exist.");
		Map sorted = new TreeMap(toMap());
		for (Iterator it = sorted.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			System.out.println(e.getKey() + "=" + mask((String) e.getKey(), (String) e.getValue()));
		}
	}

	private static String mask(String key, String value)
	{
		if ("PWD".equals(key) || "PROXY_PASSWORD".equals(key))
			return value == null || value.length() == 0 ? "" : "********";
		if (key.startsWith(BSET))
		{
			int idx = value.lastIndexOf(',');
			return idx < 0 ? value : value.substring(0, idx + 1) + "********";
		}
		return value;
	}

	/** Writes the settings of the configuration folder to OUT as KEY=VALUE lines. */
	public static void write(String configDir, String outputFile) throws IOException
	{
		ConfigurationFile config = new ConfigurationFile(configDir);
		File sys = new File(config.getConfigDir(), SYSTEM_FILE);
		if (!sys.exists())
			throw new IOException("File \"" + sys.getAbsolutePath() + "\" does not exist.");
		if (!saveAsTextFile(config.toMap(), outputFile))
			throw new IOException("Cannot write " + outputFile);
	}

	/** The settings of a configuration folder, a ".sys" file or a ".txt" file. */
	public static HashMap load(String fileName) throws IOException
	{
		File f = new File(fileName);
		if (f.isDirectory())
			return new ConfigurationFile(fileName).toMap();
		if (fileName.toLowerCase().endsWith(".sys"))
			return loadSystemFile(f);
		return loadTextFile(f);
	}

	private static HashMap loadSystemFile(File file) throws IOException
	{
		Properties props = new Properties();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				int i = line.indexOf('=');
				if (i > 0)
					props.setProperty(line.substring(0, i), line.substring(i + 1));
			}
		}
		finally
		{
			in.close();
		}
		HashMap map = new HashMap();
		for (int i = 0; i < NAMES.length; i++)
		{
			String v = props.getProperty(NAMES[i][1]);
			if (v != null)
				map.put(NAMES[i][0], v);
		}
		for (Iterator it = props.stringPropertyNames().iterator(); it.hasNext();)
		{
			String name = (String) it.next();
			if (name.startsWith(CRYPTO) && name.endsWith(KEY))
			{
				String id = name.substring(CRYPTO.length(), name.length() - KEY.length());
				CryptoSettings cs = new CryptoSettings();
				String flags = props.getProperty(CRYPTO + id + FLAGS);
				if (flags != null)
					cs.decodeFlags(flags);
				map.put(BSET + id, nz(cs.getPadding()) + "," + nz(cs.getAlgorithm()) + "," + nz(cs.getMode()) + "," + props.getProperty(name));
			}
			else if (name.startsWith(RUN_SCHEDULE))
			{
				map.put(name, props.getProperty(name));
			}
		}
		return map;
	}

	private static String nz(String s)
	{
		return s == null ? "" : s;
	}

	private static HashMap loadTextFile(File file) throws IOException
	{
		HashMap map = new HashMap();
		BufferedReader r = new BufferedReader(new FileReader(file));
		try
		{
			String line;
			while ((line = r.readLine()) != null)
			{
				int pos = line.indexOf('=');
				if (line.trim().length() == 0 || line.startsWith("#") || pos <= 0)
					continue;
				map.put(line.substring(0, pos).trim(), line.substring(pos + 1));
			}
		}
		finally
		{
			r.close();
		}
		return map;
	}

	/** Writes the settings as a config.sys file; false when it cannot be written. */
	public static boolean saveAsSystemFile(Map map, String fileName)
	{
		Properties props = new Properties();
		for (int i = 0; i < NAMES.length; i++)
		{
			Object v = map.get(NAMES[i][0]);
			if (v != null)
				props.setProperty(NAMES[i][1], v.toString());
		}
		for (Iterator it = map.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			String key = e.getKey().toString();
			Object v = e.getValue();
			if (key.startsWith(BSET))
			{
				String id = key.substring(BSET.length());
				String[] f = String.valueOf(v).split(",", 4);
				if (f.length < 4)
					continue;
				// padding,algorithm,mode,key
				CryptoSettings cs = new CryptoSettings(f[3], f[1], f[2], f[0]);
				props.setProperty(CRYPTO + id + KEY, f[3]);
				props.setProperty(CRYPTO + id + FLAGS, cs.encodeFlags());
			}
			else if (key.startsWith(RUN_SCHEDULE))
			{
				props.setProperty(key, String.valueOf(v));
			}
		}
		try
		{
			File f = new File(fileName);
			File parent = f.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			Writer out = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
			try
			{
				for (Iterator it = new TreeMap(props).entrySet().iterator(); it.hasNext();)
				{
					Map.Entry e = (Map.Entry) it.next();
					out.write(e.getKey() + "=" + e.getValue() + System.lineSeparator());
				}
			}
			finally
			{
				out.close();
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** Writes the settings as KEY=VALUE lines, sorted by key; false when it cannot be written. */
	public static boolean saveAsTextFile(Map map, String fileName)
	{
		try
		{
			PrintWriter w = new PrintWriter(new FileOutputStream(fileName));
			try
			{
				for (Iterator it = new TreeMap(map).entrySet().iterator(); it.hasNext();)
				{
					Map.Entry e = (Map.Entry) it.next();
					w.println(e.getKey() + "=" + e.getValue());
				}
			}
			finally
			{
				w.close();
			}
			return !w.checkError();
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
