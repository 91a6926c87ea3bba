package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of the logic to fetch remote data stream
 *
 */
public class RemoteStreamFetcher
{
	protected AppConfig connection;
	protected String        userName;
	protected String        credential;

	/**
	 * RemoteStreamFetcher Constructor
	 * @param connection AppConfig
	 */
	public RemoteStreamFetcher(AppConfig connection)
	{
		// Login and password are read once here. Later changes to the user config are not seen by
		// this fetcher.
		this.connection      = connection;
		ServerInfo info = this.connection.getUserConfig();
		this.userName   = info.getLogin();
		this.credential = info.getPassword();
	}

	/**
	 * Fetch the data stream
	 * @param adId String
	 * @return InputStream
	 * @throws IOException
	 */
	public InputStream fetchStream(String adId)
	throws	IOException
	{
		// The server setting is read at call time. The caller owns the returned stream and must
		// close it.
		GetNextAdInfoRequest httpRequest = new GetNextAdInfoRequest(
				connection,
				userName,
				credential,
				adId,
				connection.getBackupSetList().getServerSetting());
		
		return httpRequest.send();
	}

	/**
	 * Fetch the data stream given the two arguments
	 * @param adId String
     * @param imageType String
	 * @return InputStream
	 * @throws IOException
	 */
	public InputStream fetchStreamWithArgs(String adId, String imageType)
	throws IOException
	{
		GetAdFileRequest httpRequest =
			new GetAdFileRequest(
				connection,
				userName,
				credential,
				adId,
				imageType,
        		connection.getBackupSetList().getServerSetting());
			
		
		// Same as fetchStream, but also passes the image type.
		return httpRequest.send();
	}
}
