/*
 * Builds the query URI for fetching an advert file. The query always carries the advert id, login
 * name and image type. When adRequest is set, the stub sits under the backup directory's ads/
 * folder. The query then also carries the OS name, the locale country, the protocol, host and port
 * from the HTTP settings, the first contact, and the shared-folder domain and user.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

import java.util.ArrayList;
import java.util.Locale;

public class GetAdFileRequest
	extends ObcRequest
{
	public GetAdFileRequest(AppConfig projectInfo, String username, String password, String adId, boolean adRequest)
	{
		super(username, password, projectInfo, adRequest);

		this.adId = adId;
	}

	public GetAdFileRequest(AppConfig projectInfo, String username, String password, String adId, String imgType, boolean adRequest)
	{
		this(projectInfo, username, password, adId, adRequest);

		// Only the exact value swf changes the type; any other value, including null, keeps the
		// default gif.
		if ("swf".equals(imgType))
		{
			this.imgType = "swf";
		}
	}

	/**
	 * @see com.ixdaria.obc.ObcRequest#getStubURI()
	 */
	public String getStubURI()
	{
		String contactName = "";
		String contactEmail = "";
		String clientDomain = "";
		String clientDomainUser = "";

		// Example: with adRequest false the stub is getProduct() + "GetAdFileRqt." + EXTENSION;
		// with it true, getBackupDir() + "ads/" replaces getProduct().
		String home = (adRequest ? AppConfig.getProduct().getBackupDir() + "ads/" : AppConfig.getProduct().getProduct());
		
		String stub = home + "GetAdFileRqt." + ObcConstants.EXTENSION;
		String query = "id=" + UrlEncoder.encodeUtf8(adId) + "&" + "u=" + UrlEncoder.encodeUtf8(loginName) + "&"
				+ "img=" + UrlEncoder.encodeUtf8(imgType);
		if (adRequest)
		{
			BackupSetCatalog backupSet = projectInfo.getBackupSetList();
			ArrayList comps = backupSet.getContacts();
			// Only the first contact is read; with a null or empty list, name and email stay
			// empty.
			if (comps != null && !comps.isEmpty())
			{
				ContactEntry contact = (ContactEntry) comps.get(0);
				contactName = contact.getContactName();
				contactEmail = contact.getContactEmail();
			}
			// Get domain information.
			WindowsUtil shareFolder = (projectInfo != null ? projectInfo.getSharedFolders() : null);
			// Without shared-folder settings the domain name and user are sent as empty values.
			if (shareFolder != null)
			{
				clientDomain = shareFolder.getDomainName();
				clientDomainUser = shareFolder.getUsername();
			}

			ServerAddress ha = projectInfo.getHttpSettings();
			// Location is the country code of the default locale, which is empty when that locale
			// names no country.
			query += "&os=" + UrlEncoder.encodeUtf8(Platform.osName) + "&location="
					+ UrlEncoder.encodeUtf8(Locale.getDefault().getCountry()) + "&protocol="
					+ UrlEncoder.encodeUtf8(ha.getProtocol()) + "&obsHostName=" + UrlEncoder.encodeUtf8(ha.getHost())
					+ "&port=" + UrlEncoder.encodeUtf8(ha.getPort()) + "&contactName="
					+ UrlEncoder.encodeUtf8(contactName) + "&contactEmail=" + UrlEncoder.encodeUtf8(contactEmail)
					+ "&clientDomainName=" + UrlEncoder.encodeUtf8(clientDomain) + "&clientDomainUser="
					+ UrlEncoder.encodeUtf8(clientDomainUser);
		}
		return stub + "?" + query;
	}

	private String adId;

	private String imgType = "gif";
}
