/*
 * Posts a warning log entry to the LogWarn servlet. Reply handling matches LogInfoRpc: only the
 * exact OK reply is silent, and any other reply or an IOException becomes a BS_LOG_SERVER_ERROR
 * log-error event.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

import java.io.IOException;

public class LogWarnRpc extends BackupBlock
{
	public LogWarnRpc(String protocol, String host, String userName, String passwd, String lang, AppConfig obc)
	{
		super(protocol, host, userName, passwd, lang, obc);
	}

	public String getStubURI()
	{
		String suffix = new StringBuffer().append(AppConfig.getProduct().getServletPath()).append("LogWarn.").append(ObcConstants.servletExtension).toString();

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
				// A warning that the server rejects is reported through fireLogErrorEvent, so it
				// shows up as an error and not as a warning.
				evt.fireLogErrorEvent(com.ixdaria.obc.core.AppConfig.getObcRes().getMessage("BS_LOG_SERVER_ERROR", reply));
			}
		}
		catch (IOException ioe)
		{
			// Send failures become events and are not rethrown, so the caller carries on.
			evt.fireLogErrorEvent(com.ixdaria.obc.core.AppConfig.getObcRes().getMessage("BS_LOG_SERVER_ERROR", ioe.getMessage()));
		}
	}
}
