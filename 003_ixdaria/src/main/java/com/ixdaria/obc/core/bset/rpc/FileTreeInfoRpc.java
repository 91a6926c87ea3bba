/*
 * Requests file tree information for a selected home directory from the GetFileTreeInfo servlet.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class FileTreeInfoRpc extends BackupBlock
{
	public FileTreeInfoRpc(String protocol, String host, String userName, String passwd, AppConfig obc, String lang, String selectedHomeDir)
	{
		// The arguments are reordered for the parent: the home directory goes fifth, before obc,
		// and lang goes last.
		super(protocol, host, userName, passwd, selectedHomeDir, obc, lang);
	}

	public String getStubURI()
	{
		String suffix = new StringBuffer().append(AppConfig.getProduct().getServletPath()).append("GetFileTreeInfo.").append(ObcConstants.servletExtension).toString();

		return new StringBuffer().append(suffix).append(getUriParams()).toString();
	}
}
