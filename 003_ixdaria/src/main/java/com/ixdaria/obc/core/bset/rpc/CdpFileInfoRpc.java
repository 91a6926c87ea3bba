/*
 * Requests file information with the same arguments as FileInfoRpc, but sends the request to the
 * CdpGetFileInfo servlet on the regular servlet path.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class CdpFileInfoRpc extends FileInfoRpc
{
	public CdpFileInfoRpc(String protocol, String host, String userName, String passwd, int passwdStatus, AppConfig obc, String selectedFile)
	{
		super(protocol, host, userName, passwd, passwdStatus, obc, selectedFile);
	}

	public String getStubURI()
	{
		// Example: a servlet path "/s/" and extension "x" give "/s/CdpGetFileInfo.x", followed by
		// whatever getUriParams() returns.
		String suffix = new StringBuffer().append(AppConfig.getProduct().getServletPath()).append("CdpGetFileInfo.").append(ObcConstants.servletExtension).toString();

		return new StringBuffer().append(suffix).append(getUriParams()).toString();
	}
}
