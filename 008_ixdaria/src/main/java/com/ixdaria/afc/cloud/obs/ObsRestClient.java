package com.ixdaria.afc.cloud.obs;

import com.ixdaria.afc.cloud.restclient.RestClient;

/**
 * The connections to the backup server.
 */
public class ObsRestClient extends RestClient
{
	public ObsRestClient()
	{
	}

	public ObsRestClient(int connectTimeout, int readTimeout)
	{
		super(connectTimeout, readTimeout);
	}
}
