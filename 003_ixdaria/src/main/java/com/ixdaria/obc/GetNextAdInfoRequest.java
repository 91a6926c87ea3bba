/*
 * Builds the URI that asks for the next advert's info. The query holds only the advert id and
 * login name. adRequest chooses the stub base: the backup directory's ads/ folder or the product
 * path.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

public class GetNextAdInfoRequest
	extends ObcRequest
{
	public GetNextAdInfoRequest(AppConfig projectInfo, String username, String password, String adId, boolean adRequest)
	{
		super(username, password, projectInfo, adRequest);
		this.adId = adId;
	}

	/**
	 * @see com.ixdaria.obc.ObcRequest#getStubURI()
	 */
	public String getStubURI()
	{
		String home = "";

		if (adRequest)
		{
			home = (AppConfig.getProduct().getBackupDir() + "ads/");
		}
		else
		{
			home = AppConfig.getProduct().getProduct();
		}

		String stub = home + "GetNextAdInfoRqt." + ObcConstants.EXTENSION;
		// Unlike GetAdFileRequest, no client or contact details are added, even for advert
		// requests.
		String query = "id=" + UrlEncoder.encodeUtf8(adId) + "&u=" + UrlEncoder.encodeUtf8(loginName);

		return stub + "?" + query;
	}

	private String adId;
}
