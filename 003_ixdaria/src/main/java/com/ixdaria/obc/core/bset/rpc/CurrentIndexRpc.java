/*
 * Downloads the backup set's current index in one request, optionally compressed. The constructor
 * is private, so fetchIndexStream is the only entry point. It reads the compression setting, puts
 * it in the request as COMPRESSED_INDEX, sends the request, and wraps the response in a decoder
 * only when compression was requested.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.obc.DecodingInputStream;
import com.ixdaria.obc.RequestSender;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CurrentIndexRpc extends BackupBlock
{
	private CurrentIndexRpc(String protocol, String host, String userName, int passwdStatus, AppConfig obc, boolean isCompressIndex)
	{
		super(protocol, host, userName, passwdStatus, obc);
		set("COMPRESSED_INDEX", isCompressIndex ? "Y" : "N");
	}

	public String getStubURI()
	{
		String suffix = new StringBuffer().append(AppConfig.getProduct().getServletPath()).append("GetCurrentIndex.").append(ObcConstants.servletExtension).toString();

		return new StringBuffer().append(suffix).append(getUriParams()).toString();
	}

	public static InputStream fetchIndexStream(String protocol, String host, String userName, int passwdStatus, AppConfig obc) throws IOException
	{
		// The setting is read once and used for both the request parameter and the choice of
		// decoder, so the two stay in step even if the setting changes meanwhile.
		boolean isCompressIndex = obc.getBackupSetList().isCompressIndex();
		CurrentIndexRpc cir = new CurrentIndexRpc(protocol, host, userName, passwdStatus, obc, isCompressIndex);
		RequestSender rs = new RequestSender(cir);
		// An IOException from sending goes to the caller. The caller owns the returned stream and
		// must close it.
		InputStream is = new BufferedInputStream(rs.sendOnce());
		// The decoder sits between two buffered layers: the raw network bytes and the decoded
		// output are each read through a buffer.
		return isCompressIndex ? new BufferedInputStream(new DecodingInputStream(is)) : is;
	}
}
