/*
 * Reads a key's named settings into fields for a server's id, version, address, protocol and
 * license. `getNewInstance` builds a request URL from the protocol, host and port and sends the
 * login name and client type. It reads the whole reply into memory and parses it as a `Setting`,
 * then returns the first key carrying this class's name. If no such key is found, the reply's
 * first line is matched against three fixed error replies, each of which throws its own exception.
 * An unrecognised reply returns null. Equality, hashing and ordering use only `serverId`.
 */
package com.ixdaria.obx.cxp;

import com.ixdaria.afc.cxp.Key;
import com.ixdaria.afc.cxp.Setting;
import com.ixdaria.afc.cxp.SettingException.InvalidValueTypeExpt;
import com.ixdaria.obcs.HttpRequester;
import com.ixdaria.obcs.HttpsRequester;
import com.ixdaria.obcs.UrlCodec;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RdrObc extends Key
	implements Comparable
{
	private String serverId;
	private String serverVersion;
	private String hostname;
	private long port;
	private String protocol;
	private String licenseeName;
	private String licenseKey;
	private long licenseType;
	
	public RdrObc()
	{
		// This name is the one `getNewInstance(InputStream)` searches for, and the cast there
		// relies on a key parsed under it being an `RdrObc`.
		this("com.ixdaria.obx.cxp.RdrObc");
	}
	
	protected RdrObc(String keyName)
	{
		super(keyName);
	}
	
	public String getHostname()
	{
		return hostname;
	}
	
	public long getPort()
	{
		return port;
	}
	
	public String getProtocol()
	{
		return protocol;
	}
	
	public String getLicenseeName()
	{
		return licenseeName;
	}
	
	protected void postRead()
		throws InvalidValueTypeExpt
	{
		serverId = getStringValue("rsv-id");
		serverVersion = getStringValue("rsv-version");
		hostname = getStringValue("rsv-hostname");
		// Port and license type are read as longs; the other six values are read as strings.
		port = getLongValue("rsv-port");
		protocol = getStringValue("rsv-protocol");
		licenseeName = getStringValue("rsv-licensee-name");
		licenseKey = getStringValue("rsv-license-key");
		licenseType = getLongValue("rsv-license-type");
	}
	
	public boolean equals(Object o)
	{
		// Two instances are equal when their `serverId` values are equal strings or are both null,
		// which is consistent with `hashCode`.
		return (compareTo(o) == 0);
	}

	public int hashCode()
	{
		return serverId == null ? -1 : serverId.hashCode();
	}
	
	public int compareTo(Object o)
	{
		RdrObc rsv = (RdrObc) o;
		// A null id sorts before any non-null id, and two null ids compare as 0.
		if (serverId == null) return (rsv.serverId == null ? 0 : -1);
		if (rsv.serverId == null) return 1;
		return serverId.compareTo(rsv.serverId);
	}
	
	public static RdrObc getNewInstance(String loginName, String protocol, String serverHost, int serverPort, String clientType)
		throws FailedToGetHostException, FreeTrialDisabledException, NoSuchUserException, IOException
	{
		HttpRequester conn = null;

		if ("https".equals(protocol))
			conn = new HttpsRequester();
		else
			conn = new HttpRequester();
		
		Map paramMap = new HashMap(2);
		paramMap.put("LoginName", loginName);
		paramMap.put("BACKUP_CLIENT_TYPE", clientType);
		
		String sUrl = (new StringBuffer()).append(protocol).append("://")
			.append(serverHost).append(":")
			.append(Integer.toString(serverPort)).append("/rdr/obc/locateObsr.obc").toString();
		
		String sUrlWithParams = (new StringBuffer()).append(sUrl).append("?u=")
			.append(UrlCodec.encode(loginName)).toString();

		InputStream in = new BufferedInputStream(conn.getInputStream(sUrlWithParams, paramMap), 4096);

		try
		{
			return RdrObc.getNewInstance(in);
		}
		finally
		{
			// The stream is closed even when parsing throws one of the reply exceptions.
			in.close();
		}
	}
	
	public static RdrObc getNewInstance(InputStream in)
		throws FailedToGetHostException, FreeTrialDisabledException, NoSuchUserException, IOException
	{
		byte[] data = readAll(in);
		// A reply with no bytes gives null.
		if (data == null) return null;

		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		try
		{
			Setting setting = new Setting();
			setting.read(bais);
			List keyList = new ArrayList(setting.getKeys());

			for (int idx = 0; idx < keyList.size(); idx ++)
			{
				Key key = (Key)keyList.get(idx);

				if ("com.ixdaria.obx.cxp.RdrObc".equals(key.getName()))
				{
					RdrObc svcKey = (RdrObc)key;
					return svcKey;
				}
			}
		}
		catch (Throwable t)
		{}
		finally
		{
			bais.close();
		}
		
		// No server key found: check whether the reply is an error message
		bais = new ByteArrayInputStream(data);
		
		try
		{
			// Only the first line is compared, and it is decoded with the platform default
			// charset.
			String sData = (new BufferedReader(new InputStreamReader(bais))).readLine();
			if ("<Reply><FAILED_TO_GET_HOST/></Reply>".equals(sData))
				throw new FailedToGetHostException();

			if ("<Reply><NO_SUCH_USER/></Reply>".equals(sData))
				throw new NoSuchUserException();

			if ("<Reply><DISABLED/></Reply>".equals(sData))
				throw new FreeTrialDisabledException();
		}
		finally
		{
			bais.close();
		}
		
		return null;
	}
	
	private static byte[] readAll(InputStream in)
		throws IOException
	{
		// A null stream throws an unchecked exception.
		if (in == null) throw new InvalidParameterException("[RdrObc][getByteArray] Error: null InputStream");
		byte[] buf = new byte[1024];
		byte[] ret = null;
		int size = 0;
		// Each chunk is appended to a new array; for example, reads of 1024 and then 300 bytes
		// give arrays of 1024 and then 1324 bytes.
		while ((size = in.read(buf)) != -1)
			ret = appendBytes(ret, buf, size);
		return ret;
	}

	private static byte[] appendBytes(byte[] arg1, byte[] arg2, int size)
	{
		int len1 = arg1 != null ? arg1.length : 0;
		int len2 = (arg2 != null && size > 0 ? size : 0);
		// If the old array is empty and the read returned 0 bytes, the result stays null.
		if (len1 + len2 == 0) return null;

		byte[] ret = new byte[len1 + len2];

		if (len1 > 0) System.arraycopy(arg1, 0, ret, 0, len1);
		if (len2 > 0) System.arraycopy(arg2, 0, ret, len1, len2);

		return ret;
	}
}
