/*
 * Static factories that choose the OAuth provider class for a OneDrive or OneDrive for Business
 * account and return it as the common OAuthProvider type.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.CloudAccount;
import com.ixdaria.afc.cloud.OneDrive4BizAccount;
import com.ixdaria.afc.cloud.WebBrowser;

/**
 * Makes the OAuth provider of a storage account.
 */
public class OAuthUtils
{
  public static OAuthProvider createOneDrive(WebBrowser webBrowser, String clientID, String clientSecret, CloudAccount account)
  {
    return new OneDriveOAuth(webBrowser, clientID, clientSecret, account);
  }

  public static OAuthProvider createOneDrive4Biz(WebBrowser webBrowser, String clientID, String clientSecret,
    OneDrive4BizAccount account)
  {
    // The business provider also needs the tenant name, which is read here from the account so
    // callers pass only the account.
    return new OneDrive4BizOAuth(webBrowser, clientID, clientSecret, account.getTenantName(), account);
  }
}
