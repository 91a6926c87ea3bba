/*
 * Posts an info log entry to the CdpLogInfo servlet and turns the reply into events.
 * Account-status replies stop the backup. Any other non-OK reply, or a send failure, becomes a
 * log-error event that carries the reply text or the exception message.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

import java.io.IOException;

public class CdpLogInfoRpc extends LogInfoRpc
{
	public CdpLogInfoRpc(String protocol, String host, String userName, String passwd, String lang, AppConfig obc)
	{
		super(protocol, host, userName, passwd, lang, obc);
	}

	public String getStubURI()
	{
		String suffix = new StringBuffer().append(AppConfig.getProduct().getServletPath()).append("CdpLogInfo.").append(ObcConstants.servletExtension).toString();

		return new StringBuffer().append(suffix).append(getUriParams()).toString();
	}

	public void handleReply(BackupSetEvent evt)
	{
		try
		{
			String reply = sendWithRetry(evt);
			// The exact OK reply is the only one that fires no event. The account-status checks
			// come next so that those replies stop the job instead of being logged as server
			// errors.
			if ("<Reply><OK/></Reply>".equals(reply))
			{
			}
			else if ("<ROOT><USER ERROR=\"USER_NOT_EXIST\"/></ROOT>".equals(reply))
			{
				evt.fireStopByDeleteUserEvent("");
			}
			else if ("<ROOT><USER ERROR=\"USER_LOCKED\"/></ROOT>".equals(reply))
			{
				evt.fireStopByLockUserEvent("");
			}
			else if ("<ROOT><USER ERROR=\"USER_SUSPENDED\"/></ROOT>".equals(reply))
			{
				evt.fireStopByUserSuspendedEvent("");
			}
			else
			{
				// An unmatched reply, including null since equals() rejects it, becomes the
				// argument of the BS_LOG_SERVER_ERROR message.
				evt.fireLogErrorEvent(com.ixdaria.obc.core.AppConfig.getObcRes().getMessage("BS_LOG_SERVER_ERROR", reply));
			}
		}
		catch (IOException ioe)
		{
			// A send failure uses the same message key as a rejected reply, so listeners cannot
			// tell the two apart by key.
			evt.fireLogErrorEvent(com.ixdaria.obc.core.AppConfig.getObcRes().getMessage("BS_LOG_SERVER_ERROR", ioe.getMessage()));
		}
	}
}
