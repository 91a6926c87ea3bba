package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

import java.io.IOException;

/**
 * Sends a warning log for CDP backups and turns the server reply into events on the backup set.
 */
public class CdpLogWarn extends LogWarnRpc
{
	public CdpLogWarn(String sServer, String sUsername, String sUserID,
		String sHashedPswd, String sEncryption, AppConfig oAppConfig)
	{
		super(sServer, sUsername, sUserID, sHashedPswd, sEncryption, oAppConfig);
	}

	public void handleReply(BackupSetEvent oBackupSetEvent)
	{
		String sRet;
		
		try
		{
			sRet = sendWithRetry(oBackupSetEvent);
			// Replies are matched as exact strings, so any change in spacing or attribute order
			// falls through to the generic server-error branch.
			if ("<Reply><OK/></Reply>".equals(sRet))
			{
				// response with <Reply><OK/></Reply>
				return;
			}
			else if ("<ROOT><USER ERROR=\"USER_NOT_EXIST\"/></ROOT>".equals(sRet))
			{
				// user not found, notify client to stop backup
				oBackupSetEvent.fireStopByDeleteUserEvent("");
			}
			else if ("<ROOT><USER ERROR=\"USER_LOCKED\"/></ROOT>".equals(sRet))
			{
				// user is locked, notify client to stop backup
				oBackupSetEvent.fireStopByLockUserEvent("");
			}
			else if ("<ROOT><USER ERROR=\"USER_SUSPENDED\"/></ROOT>".equals(sRet))
			{
				// user is suspended, notify client to stop backup
				oBackupSetEvent.fireStopByUserSuspendedEvent("");
			}
			else
			{
				// unable to handle the reply text, log error in client event
				oBackupSetEvent.fireLogErrorEvent(AppConfig.getObcRes().getMessage("BS_LOG_SERVER_ERROR", sRet));
			}
		}
		catch (IOException ex)
		{
			// An IOException from sendWithRetry is logged the same way as an unrecognised reply,
			// with the exception message in place of the reply text.
			oBackupSetEvent.fireLogErrorEvent(AppConfig.getObcRes().getMessage("BS_LOG_SERVER_ERROR", ex.getMessage()));
		}
	}

	public String getStubURI()
	{
		// The URI is the file stub path, then "CdpLogWarn.", the stub suffix and the resolved
		// server address.
		return (AppConfig.getProduct().getFileStubPath() + "CdpLogWarn." + ObcConstants.STUB_SUFFIX)
			+ resolveServerAddress();
	}
}
