/*
 * Requests the default backup set settings from the server with the stored login and loads the
 * reply into a BackupSetManager. getSettings runs the fetch and returns the manager. run prints
 * and swallows any failure, so a caller of getSettings gets the manager back even when loading
 * failed.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.FileIo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <b>DefaultBackupSetFetcher</b> connects to the backup server
 * and fetches the default backup set settings
 *
 */
public class DefaultBackupSetFetcher
extends BackupTask
{

	private BackupSetManager settings;

	public static final boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.action.GetDefaultBackupSetSettingCmd.debug"));

	/**
	 * Constructor
	 * @param connection AppConfig
	 */
	public DefaultBackupSetFetcher(AppConfig connection)
	{
		super(connection);
		settings = new BackupSetManager(connection);
	}

	/**
	 * Implementation of run
	 */
	public void run()
	{
		try
		{
			fetchDefaultSettings();
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}  	
	}

	/**
	* Fetch the default backup set settings  
	*/
	public synchronized void fetchDefaultSettings()
	throws	AcbNotSupportedException,
			IOException
	{
		// Outside OBM mode only Windows or the ACB platform is accepted; this check runs before
		// the request, so the exception reaches the caller unwrapped.
		if (!this.context.isObm())
		   if (!(Platform.isWindows || Platform.isAcbPlatform)) throw new AcbNotSupportedException();

		ServerInfo userAuth = this.context.getUserConfig();
		String      login         = userAuth.getLogin();
		String      passwd        = userAuth.getPassword();

		GetDefaultBackupSetRequest httpRequest =
			new GetDefaultBackupSetRequest(this.context, login, passwd);

		BackupLogger.log("GetDefaultBackupSet", "Login: " + login);

		InputStream in = null;  
		try
		{
			in = httpRequest.send();

			// In debug mode the reply is first spooled to DefaultBkupsetProfile.xml in the working
			// directory and then read back from that file, so the raw XML stays on disk; the
			// finally block then closes the file stream instead.
			if(debug)
			{
				File tmpBkupsetProfile = new File("DefaultBkupsetProfile.xml");
				System.out.println("Spool DefaultBkupsetProfile xml: " + tmpBkupsetProfile.getAbsolutePath());
				FileIo.copyStreamToFile(in, tmpBkupsetProfile.getAbsolutePath());
				in.close();
				in = new FileInputStream(tmpBkupsetProfile);
			}

			settings.load(in, this.context);

		}
		catch (Throwable t)
		{
			t.printStackTrace();
			// IOException and Error pass through unchanged; anything else is wrapped in an
			// IOException.
			if (t instanceof IOException) throw (IOException) t;
			if (t instanceof Error) throw (Error) t;
			throw new IOException(t);
		}
		finally
		{
			if (in != null) in.close();
		}
	}

	/**
	 * Fetch and load the default backup set information
	 * @return BackupSetManager The default configuration 
	 * 							 information after load
	 */
	public BackupSetManager getSettings()
	{
		run();
		return settings;
	}
}
