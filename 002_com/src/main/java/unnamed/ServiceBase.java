package unnamed;

import com.ixdaria.gwsbackup.JobSubmitter;

import java.io.File;

/**
 * Base of the service programs: class path extension from the installation and the switches
 * they share.
 */
public abstract class ServiceBase extends ClassPathExtender
{
	/**
	 * Continuous data protection is off when the system property <code>cdp.disabled</code> is true.
	 */
	protected static final boolean cdpDisabled = Boolean.getBoolean("cdp.disabled");

	/**
	 * Adds the installation's jars (APP_HOME/bin, its architecture folder, the install lib).
	 */
	public static void extendClassPath(String sAppHome)
	{
		extendClassPath(sAppHome, JobSubmitter.debug);
	}

	/**
	 * Adds the jars of the installation's servlet container (APP_HOME/tomcat/lib), if it has one.
	 */
	public static void extendTCClassPath(File fAppHome)
	{
		File lib = new File(new File(fAppHome, "tomcat"), "lib");
		if (lib.isDirectory())
		{
			addJars(lib, JobSubmitter.debug, null, false);
		}
	}
}
