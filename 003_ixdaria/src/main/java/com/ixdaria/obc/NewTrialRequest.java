/*
 * Opens a trial account, sending time zone, alias, email and language fields, plus an optional
 * ReferralKey.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

public class NewTrialRequest
	extends ObcRequest
{
	public NewTrialRequest(AppConfig projectInfo, String username, String password, String timeZone, String membername,
			String email, String language)
	{
		super(username, password, projectInfo);
		add("TIMEZONE", timeZone);
		add("ALIAS", membername);
		add("EMAIL", email);
		add("LANGUAGE", language);
	}

	public void setReferralKey(String referralKey)
	{
		super.add("ReferralKey", referralKey);
	}

	public String getStubURI()
	{
		String stub = getRPCStubURI(" NewTrial".trim());
		// getRPCStubURI uses the default home and leaves out u, so the login name is appended
		// here.
		return "".concat(stub).concat("&u=").concat(UrlEncoder.encodeUtf8(this.loginName));
	}
}
