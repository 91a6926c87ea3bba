/*
 * Posts an error log entry to the CdpLogError servlet. Unlike its parent, it maps the server's
 * account-status replies to stop events on the backup set event. An OK reply, or any reply not
 * matched below, fires nothing.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

import java.io.IOException;

public class CdpLogErrorRpc extends LogErrorRpc
{

	public CdpLogErrorRpc(String protocol, String host, String userName, String passwd, String lang, AppConfig obc)
	{
		super(protocol, host, userName, passwd, lang, obc);
	}

	public void handleReply(BackupSetEvent evt)
	{
		try
		{
			String reply = sendWithRetry(evt);
			// Replies are compared as whole strings, so extra whitespace or attributes make a
			// reply match none of these branches.
			if ("<Reply><OK/></Reply>".equals(reply))
			{
			}
			else if ("<ROOT><USER ERROR=\"USER_NOT_EXIST\"/></ROOT>".equals(reply))
			{
				// Each stop event is fired with an empty message, so listeners get only the event
				// type.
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
		}
		catch (IOException ioe)
		{
			// failures are ignored
		}
	}

	public String getStubURI()
	{
		String suffix = new StringBuffer().append(AppConfig.getProduct().getServletPath()).append("CdpLogError.").append(ObcConstants.servletExtension).toString();

		return new StringBuffer().append(suffix).append(getUriParams()).toString();
	}
}
