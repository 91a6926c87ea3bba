/*
 * Asks the fixed locateObsr stub for the user's server location, sending the login name twice (as
 * u and LoginName) and the client type. Address and connector settings come from the given
 * ServerInfo, and the password sent is empty.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocateObsrRequest
	extends ObcRequest
{
	public LocateObsrRequest(ServerInfo info, String username, String backupClientType)
	{
		super(username, "", info);
		this.backupClientType = backupClientType;
	}

	public LocateObsrRequest(AppConfig config, String username)
	{
		// The client type is "O" when the config reports isObm and "A" otherwise.
		this(config.getUserConfig(), username, (config.isObm() ? "O" : "A"));
	}

	public InputStream send()
		throws IOException
	{
		// Buffers the response 4096 bytes at a time.
		return new BufferedInputStream(super.send(), 4096);
	}

	public String getStubURI()
	{
		return "/rdr/obc/locateObsr.obc?u=" + UrlEncoder.encodeUtf8(this.loginName) + "&" + "LoginName" + "="
				+ UrlEncoder.encodeUtf8(this.loginName) + "&" + "BACKUP_CLIENT_TYPE" + "="
				+ UrlEncoder.encodeUtf8(this.backupClientType);
	}

	protected String backupClientType;
}
