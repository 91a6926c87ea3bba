/*
 * Requests a file list from the GetFileList servlet on the alternate servlet path. The constructor
 * takes host before protocol, unlike the BackupBlock requests in this package, and passes them to
 * FileListRequest in that same order.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class FileListRpc extends FileListRequest
{
	public FileListRpc(String host, String protocol, String uid, String mac, int proxyType, AppConfig obc)
	{
		super(host, protocol, uid, mac, proxyType, obc);
	}

	public String getStubURI()
	{
		String suffix = new StringBuffer().append(AppConfig.getProduct().getAltServletPath()).append("GetFileList.").append(ObcConstants.servletExtension).toString();

		return new StringBuffer().append(suffix).append(getUriParams()).toString();
	}
}
