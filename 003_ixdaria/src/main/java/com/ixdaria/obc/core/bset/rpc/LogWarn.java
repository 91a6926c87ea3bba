/*
 * Points the warning-log request at a stub named "LogWarn." under the Domino stub path, with the
 * server address appended.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class LogWarn extends LogWarnRpc
{
	public LogWarn(String sServer, String sUsername, String sUserID,
		String sHashedPswd, String sEncryption, AppConfig oAppConfig)
	{
		super(sServer, sUsername, sUserID, sHashedPswd, sEncryption, oAppConfig);
	}

	public String getStubURI()
	{
		return (AppConfig.getProduct().getDominoStubPath() + "LogWarn." + ObcConstants.STUB_SUFFIX)
			+ resolveServerAddress();
	}
}
