package com.ixdaria.obcs;

import com.ixdaria.afc.SystemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Properties;

/**
 * The auto-update agent's loop: every interval it reads <code>latest.properties</code>
 * (<code>version</code>, <code>package</code>) from the update source (a folder or an http(s)
 * URL). When the source has a version newer than the installed one and not yet fetched, it
 * fetches the package into the download folder and records it in the version file, where the
 * installer takes it from. It runs until stopped.
 */
public class UpdateAgent implements Runnable
{
	private final AgentSettings settings;

	private final VersionFile versionFile;

	private final UpdateListener listener;

	private volatile boolean stopped = false;

	private volatile Thread runner = null;

	public UpdateAgent(AgentSettings settings, VersionFile versionFile, UpdateListener listener)
	{
		this.settings = settings;
		this.versionFile = versionFile;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		runner = Thread.currentThread();
		while (!stopped)
		{
			try
			{
				checkOnce();
			}
			catch (Exception e)
			{
				log("Update check failed: " + e.getMessage());
			}
			synchronized (this)
			{
				if (stopped)
				{
					break;
				}
				try
				{
					wait(settings.getInterval() * 60 * 1000L);
				}
				catch (InterruptedException e)
				{
					break;
				}
			}
		}
		runner = null;
	}

	/**
	 * One check of the update source.
	 *
	 * @return the version fetched, or null if there was nothing new
	 */
	public String checkOnce() throws IOException
	{
		Properties latest = new Properties();
		try (InputStream in = open("latest.properties"))
		{
			latest.load(in);
		}
		String version = latest.getProperty("version");
		String pkg = latest.getProperty("package");
		if (version == null || pkg == null)
		{
			throw new IOException("latest.properties of " + settings.getSource() + " names no version or package");
		}
		if (SystemInfo.compareVersionNumber(version, versionFile.getInstalledVersion()) <= 0 || version.equals(versionFile.getDownloadedVersion()))
		{
			return null;
		}
		File dir = settings.getPaths().getDownloadDir();
		dir.mkdirs();
		File target = new File(dir, new File(pkg).getName());
		try (InputStream in = open(pkg); OutputStream out = new FileOutputStream(target))
		{
			in.transferTo(out);
		}
		versionFile.setDownloadedVersion(version);
		versionFile.save();
		log("Update " + version + " downloaded to " + target.getPath());
		return version;
	}

	private InputStream open(String name) throws IOException
	{
		String src = settings.getSource();
		if (src.startsWith("http://") || src.startsWith("https://"))
		{
			return URI.create(src.endsWith("/") ? src + name : src + "/" + name).toURL().openStream();
		}
		return new java.io.FileInputStream(new File(src, name));
	}

	private void log(String s)
	{
		if (listener != null)
		{
			listener.onMessage(s);
		}
		else
		{
			System.out.println("[AutoUpdateAgent] " + s);
		}
	}

	public boolean isStopped()
	{
		return stopped;
	}

	public void stop()
	{
		stopped = true;
		synchronized (this)
		{
			notifyAll();
		}
	}

	/**
	 * Receives the agent's messages.
	 */
	public interface UpdateListener
	{
		void onMessage(String s);
	}
}
