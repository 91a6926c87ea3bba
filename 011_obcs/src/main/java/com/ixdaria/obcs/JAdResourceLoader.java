/*
 * Opens a server resource stream for the logged-in user, with the profile's name and password as
 * credentials. A null query fetches the default resource; any other query fetches the named one.
 * When no user is logged in, or on any failure, it returns null and prints the error only in debug
 * mode.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.obs.ObsServerManager;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.cloudbacko.ui.UiSession;
import com.ixdaria.core.ProjectInfo;

import java.io.InputStream;

class JAdResourceLoader extends ResourceLoader
{
	@Override
	protected InputStream openResourceStream(String quary)
	{
		try
		{
			ProjectInfo home = UiSession.getProjectInfo();
			if (!home.isLoggedIn())
			{
				return null;
			}

			UserProfile profile = home.getUserProfile();
			String name = profile.getName();
			String pwd = profile.getPassword();

			// The RuntimeException thrown here is caught below, so callers receive null rather
			// than an exception.
			if (!(UiSession.getProjectInfo().getObsManager() instanceof ObsServerManager pm))
			{
				throw new RuntimeException("[JAdPanel.ResourceLoader.getResourceInputStream] ObsManager is in incorrect type.");
			}

			InputStream in = null;
			if (quary == null)
			{
				in = pm.getDefaultResource(name, pwd);
			}
			else
			{
				in = pm.getResource(name, pwd, quary);
			}

			return in;
		}
		catch (Throwable t)
		{
			if (ClientConfig.DEBUG)
			{
				t.printStackTrace();
			}
		}

		return null;
	}
}
