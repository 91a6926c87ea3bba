/*
 * Requests the current index in XML form from the GetCurrentXmlIndex servlet. Unlike
 * CurrentIndexRpc, it can be constructed publicly, sets no compression parameter and leaves
 * sending to the caller.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class XmlIndexRpc extends BackupBlock
{
	public XmlIndexRpc(String protocol, String host, String userName, String passwd, int passwdStatus, AppConfig obc)
	{
		super(protocol, host, userName, passwd, passwdStatus, obc);
	}

	public String getStubURI()
	{
		String suffix = new StringBuffer().append(AppConfig.getProduct().getServletPath()).append("GetCurrentXmlIndex.").append(ObcConstants.servletExtension).toString();

		return new StringBuffer().append(suffix).append(getUriParams()).toString();
	}
}
