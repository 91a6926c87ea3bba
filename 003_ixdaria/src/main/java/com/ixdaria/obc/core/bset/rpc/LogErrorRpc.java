/*
 * Posts an error log entry to the LogError servlet on the regular servlet path. handleReply sends
 * the entry and fires no event for any reply or IOException, so an error report here never
 * produces a further error event.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

import java.io.IOException;

public class LogErrorRpc extends BackupBlock
{

	public LogErrorRpc(String protocol, String host, String userName, String passwd, String lang, AppConfig obc)
	{
		super(protocol, host, userName, passwd, lang, obc);
	}

	public String getStubURI()
	{
		String suffix = new StringBuffer().append(AppConfig.getProduct().getServletPath()).append("LogError.").append(ObcConstants.servletExtension).toString();

		return new StringBuffer().append(suffix).append(getUriParams()).toString();
	}

	public void handleReply(BackupSetEvent evt)
	{
		try
		{
			// CdpLogErrorRpc repeats this send step and adds the account-status checks on top of
			// it.
			String reply = sendWithRetry(evt);
			if (!"<Reply><OK/></Reply>".equals(reply))
			{
			}
		}
		catch (IOException ioe)
		{
			// failures are ignored
		}
	}
}
