package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obx.cxp.FunctionAreaSettingObc;

import java.io.IOException;
import java.io.InputStream;

/**
 * <b>FunctionAreaFetcher</b> connects to the backup server
 * and fetches the function area settings
 *
 */
public class FunctionAreaFetcher
{

	/**
	 * Fetch the function area settings
	 * @param context AppConfig
	 * @return the settings, or null if they could not be read
	 */
	public static synchronized FunctionAreaSettingObc getFunctionArea(
			AppConfig context)
	throws	AcbNotSupportedException,
			IOException
	{
		// The platform check runs before the try block, so this exception reaches the caller
		// instead of becoming null.
		if (!(context.isObm() || Platform.isWindows || Platform.isAcbPlatform))
			throw new AcbNotSupportedException();

		ServerInfo userAuth = context.getUserConfig();
		String      login         = userAuth.getLogin();
		String      passwd        = userAuth.getPassword();

		GetFunctionAreaRequest httpRequest =
			new GetFunctionAreaRequest(context, login, passwd);

		BackupLogger.log("GetFunctionArea", "Login: " + login);

		InputStream in = null;  
		try
		{
			in = httpRequest.send();

			return FunctionAreaSettingObc.getNewInstance(in);
			
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			return null;
		}
		finally
		{
			// The stream is closed after the settings object has been built from it.
			if (in != null)
				in.close();
		}
	}
}
