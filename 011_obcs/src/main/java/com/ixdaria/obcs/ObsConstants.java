/*
 * Builds server paths and the web-socket URL from the current server context and the server
 * settings.
 */
package com.ixdaria.obcs;

import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obx.cxp.cloud.ServerSettings;

public class ObsConstants
{
	/**
	 * True only when the system property equals "true" in any letter case; an absent property
	 * gives false.
	 */
	public static final boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("CbkGo.debug"));

	public static String getObsPath(String resPath)
	{
		// The slash is added only when missing, so resPath "x" and "/x" both end in "/cbkgo/x". A
		// null resPath throws NullPointerException.
		return "/obs/" + ProjectInfo.getServerContext().getRootPath() + ProjectInfo.getServerContext().getSubPath() + "/cbkgo" + (resPath.startsWith("/") ? resPath : "/" + resPath);
	}

	public static String getWebServiceUrl(ServerSettings serverSettings)
	{
		if (serverSettings == null)
		{
			throw new RuntimeException("[Constant.getWebServiceUrl] ServerSettings is NULL");
		}
		String serverRoot = serverSettings.getHost();
		if (serverSettings.getPort() >= 0)
		{
			serverRoot += ":" + serverSettings.getPort();
		}
		return (serverSettings.isSSLEnabled() ? "wss://" : "ws://") + serverRoot + "/cbkgows";
	}
}
