package com.ixdaria.obcs;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * Settings of the auto-update agent, from <code>APP_HOME/aua/config.xml</code>:
 * <pre>
 * &lt;config&gt;
 *   &lt;source&gt;folder or http(s) URL of the update source&lt;/source&gt;
 *   &lt;workDir&gt;work folder, relative to APP_HOME/aua (default: work)&lt;/workDir&gt;
 *   &lt;interval&gt;minutes between checks (default 60)&lt;/interval&gt;
 *   &lt;legacy&gt;true for the legacy version file layout&lt;/legacy&gt;
 * &lt;/config&gt;
 * </pre>
 */
public class AgentSettings
{
	private final File appHome;

	private String source = null;

	private String workDir = "work";

	private long interval = 60;

	private boolean legacy = false;

	private Paths paths = null;

	public AgentSettings(File appHome)
	{
		this.appHome = appHome;
	}

	public void load(String sPath) throws Exception
	{
		File f = new File(sPath);
		if (!f.exists())
		{
			throw new FileNotFoundException(f.getPath());
		}
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
		Element root = d.getDocumentElement();
		source = text(root, "source", null);
		workDir = text(root, "workDir", "work");
		try
		{
			interval = Long.parseLong(text(root, "interval", "60"));
		}
		catch (NumberFormatException e)
		{
			throw new InvalidDataException("Invalid interval in " + f.getPath());
		}
		legacy = "true".equalsIgnoreCase(text(root, "legacy", "false"));
		if (source == null || source.isEmpty())
		{
			throw new InvalidDataException("No update source in " + f.getPath());
		}
	}

	private static String text(Element root, String name, String def)
	{
		NodeList l = root.getElementsByTagName(name);
		return l.getLength() == 0 ? def : l.item(0).getTextContent().trim();
	}

	/**
	 * Resolves and creates the agent's folders.
	 */
	public void prepare()
	{
		File aua = new File(appHome, "aua");
		File work = new File(workDir).isAbsolute() ? new File(workDir) : new File(aua, workDir);
		work.mkdirs();
		paths = new Paths(appHome, work);
	}

	public boolean isLegacy()
	{
		return legacy;
	}

	public String getSource()
	{
		return source;
	}

	/**
	 * Minutes between two checks of the update source.
	 */
	public long getInterval()
	{
		return interval;
	}

	public Paths getPaths()
	{
		return paths;
	}

	/**
	 * The folders the agent works in.
	 */
	public static class Paths
	{
		private final File appHome;

		private final File workDir;

		Paths(File appHome, File workDir)
		{
			this.appHome = appHome;
			this.workDir = workDir;
		}

		public File getAppHome()
		{
			return appHome;
		}

		public File getWorkDir()
		{
			return workDir;
		}

		public File getDownloadDir()
		{
			return new File(workDir, "download");
		}
	}
}
