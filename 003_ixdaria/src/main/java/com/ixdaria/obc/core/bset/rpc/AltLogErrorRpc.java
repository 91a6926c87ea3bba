/*
 * Sends the LogError request through the product's alternate servlet path instead of the regular
 * one, and keeps LogErrorRpc's reply handling unchanged.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class AltLogErrorRpc extends LogErrorRpc
{

	public AltLogErrorRpc(String protocol, String host, String userName, String passwd, String lang, AppConfig obc)
	{
		super(protocol, host, userName, passwd, lang, obc);
	}

	public String getStubURI()
	{
		// Example: an alternate path "/a/" and extension "x" give "/a/LogError.x", and
		// getUriParams() is appended after that.
		String suffix = new StringBuffer().append(AppConfig.getProduct().getAltServletPath()).append("LogError.").append(ObcConstants.servletExtension).toString();

		return new StringBuffer().append(suffix).append(getUriParams()).toString();
	}
}
