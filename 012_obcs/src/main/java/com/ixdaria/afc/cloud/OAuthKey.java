package com.ixdaria.afc.cloud;

/**
 * The OAuth client registrations of the two brands, two each (index 0 and 1). The values are
 * the owner's own app registrations, given as system properties com.ixdaria.afc.cloud.OAuthKey.NAME.INDEX;
 * an unset one is "".
 */
public enum OAuthKey
{
	ONEDRIVE_IXDARIA_CLIENT_ID,
	ONEDRIVE_IXDARIA_NATIVE_APP_REDIRECT_URI,
	ONEDRIVE_CLOUDBACKO_CLIENT_ID,
	ONEDRIVE_CLOUDBACKO_NATIVE_APP_REDIRECT_URI,
	ONEDRIVE4BIZ_IXDARIA_CLIENT_ID,
	ONEDRIVE4BIZ_IXDARIA_NATIVE_APP_REDIRECT_URI,
	ONEDRIVE4BIZ_CLOUDBACKO_CLIENT_ID,
	ONEDRIVE4BIZ_CLOUDBACKO_NATIVE_APP_REDIRECT_URI;

	public String getValue(int index)
	{
		return System.getProperty("com.ixdaria.afc.cloud.OAuthKey." + name() + "." + index, "");
	}
}
