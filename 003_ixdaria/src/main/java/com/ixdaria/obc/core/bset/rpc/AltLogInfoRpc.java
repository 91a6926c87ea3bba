/*
 * Sends the LogInfo request through the product's alternate servlet path instead of the regular
 * one, and keeps LogInfoRpc's reply handling, which turns any non-OK reply into a log-error event.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class AltLogInfoRpc extends LogInfoRpc
{
	public AltLogInfoRpc(String protocol, String host, String userName, String passwd, String lang, AppConfig obc)
	{
		super(protocol, host, userName, passwd, lang, obc);
	}

	public String getStubURI()
	{
		// Only the path prefix differs from the parent. The servlet name, extension and parameter
		// string are put together in the same order.
		String suffix = new StringBuffer().append(AppConfig.getProduct().getAltServletPath()).append("LogInfo.").append(ObcConstants.servletExtension).toString();

		return new StringBuffer().append(suffix).append(getUriParams()).toString();
	}
}
