package com.ixdaria.gwsbackup;

import com.ixdaria.core.ProjectInfo;
import com.ixdaria.mbs.service.RestService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Mobile Backup Server of cbs: it serves the profiles that the scheduler loads to mobile
 * devices and runs its backup reminder job. It is installed when <code>APP_HOME/mbs</code>
 * exists; jars in <code>APP_HOME/mbs/lib</code> extend the class path.
 */
public class ProfileListener
{
	private final File appHome;

	private final ProductSettings settings;

	private final LogListener log;

	private final RestService service;

	public ProfileListener(String sAppHome, ProductSettings settings, LogListener log)
	{
		this.appHome = new File(sAppHome);
		this.settings = settings;
		this.log = log;
		this.service = new RestService(sAppHome, log);
	}

	/**
	 * Whether the mobile backup service is part of this program.
	 */
	public static boolean isAvailable()
	{
		try
		{
			Class.forName("com.ixdaria.mbs.service.RestService");
			return true;
		}
		catch (Throwable t)
		{
			return false;
		}
	}

	public boolean isEnabled()
	{
		return new File(appHome, "mbs").isDirectory();
	}

	/**
	 * The folders whose jars the service needs on the class path.
	 */
	public List<File> prepareExtensions()
	{
		List<File> list = new ArrayList<File>();
		File lib = new File(new File(appHome, "mbs"), "lib");
		if (lib.isDirectory())
		{
			list.add(lib);
		}
		return list;
	}

	public void start()
	{
		log.info("Mobile Backup Server " + settings.getVersion() + " starting");
		service.start();
	}

	public void stop()
	{
		service.stop();
	}

	/**
	 * A profile was loaded by the scheduler: its home is served from now on.
	 */
	public void onProfileLoaded(ProjectInfo projectInfo, Throwable error)
	{
		if (error == null)
		{
			service.addHome(projectInfo.getProfileHome().getAbsolutePath(), projectInfo.getUserProfile().getID());
		}
	}

	/**
	 * A profile was reloaded; a failed reload is logged and the home stays served.
	 */
	public void onProfileReloaded(ProjectInfo projectInfo, Throwable error)
	{
		if (error != null)
		{
			log.error("Profile reload failed for " + projectInfo.getProfileHome() + ": " + error.getMessage());
			return;
		}
		onProfileLoaded(projectInfo, null);
	}
}
