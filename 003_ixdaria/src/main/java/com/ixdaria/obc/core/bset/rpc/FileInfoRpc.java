/*
 * Asks the GetFileInfo servlet on the regular servlet path about one selected file. The
 * credentials, password status and file name pass straight to the BackupBlock constructor in the
 * order received.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class FileInfoRpc extends BackupBlock
{
	public FileInfoRpc(String protocol, String host, String userName, String passwd, int passwdStatus, AppConfig obc, String selectedFile)
	{
		super(protocol, host, userName, passwd, passwdStatus, obc, selectedFile);
	}

	public String getStubURI()
	{
		// Example: a servlet path "/s/" and extension "x" give "/s/GetFileInfo.x", followed by
		// whatever getUriParams() returns.
		String suffix = new StringBuffer().append(AppConfig.getProduct().getServletPath()).append("GetFileInfo.").append(ObcConstants.servletExtension).toString();

		return new StringBuffer().append(suffix).append(getUriParams()).toString();
	}
}
