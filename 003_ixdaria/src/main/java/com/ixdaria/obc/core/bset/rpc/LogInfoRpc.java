/*
 * Posts an info log entry to the LogInfo servlet. handleReply accepts only the exact OK reply. Any
 * other reply text, or the message of an IOException, is reported through a BS_LOG_SERVER_ERROR
 * log-error event, and account-status replies get no special handling here.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

import java.io.IOException;

public class LogInfoRpc extends BackupBlock
{
	public LogInfoRpc(String protocol, String host, String userName, String passwd, String lang, AppConfig obc)
	{
		super(protocol, host, userName, passwd, lang, obc);
	}

	public String getStubURI()
	{
		String suffix = new StringBuffer().append(AppConfig.getProduct().getServletPath()).append("LogInfo.").append(ObcConstants.servletExtension).toString();

		return new StringBuffer().append(suffix).append(getUriParams()).toString();
	}

	public void handleReply(BackupSetEvent evt)
	{
		try
		{
			String reply = sendWithRetry(evt);
			if ("<Reply><OK/></Reply>".equals(reply))
			{
			}
			else
			{
				evt.fireLogErrorEvent(com.ixdaria.obc.core.AppConfig.getObcRes().getMessage("BS_LOG_SERVER_ERROR", reply));
			}
		}
		catch (IOException ioe)
		{
			// Failures are reported as events and not rethrown, so the caller carries on after a
			// failed log call.
			evt.fireLogErrorEvent(com.ixdaria.obc.core.AppConfig.getObcRes().getMessage("BS_LOG_SERVER_ERROR", ioe.getMessage()));
		}
	}
}
