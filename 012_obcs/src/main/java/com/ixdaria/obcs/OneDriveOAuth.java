/*
 * Configures the base OAuth flow for personal OneDrive. It maps the client ID to its redirect URI,
 * chooses the scope from the account's top directory and sets the authorize, token and refresh
 * templates. Authorize and token arguments come from the base class; only the refresh body, which
 * carries the client secret, and token parsing are defined here.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.CloudAccount;
import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.cloud.OAuthKey;
import com.ixdaria.afc.cloud.OneDriveAccount;
import com.ixdaria.afc.cloud.WebBrowser;
import com.ixdaria.afc.cloud.onedrive.OneDriveService;
import com.ixdaria.afc.cloud.restclient.entity.onedrive.OAuthTokenEntity;

import java.io.IOException;
import java.text.MessageFormat;

public class OneDriveOAuth extends OAuthProvider {

  @Override
  public CloudService createService(CloudAccount account)
  {
    return new OneDriveService((OneDriveAccount) account);
  }

  protected OneDriveOAuth(WebBrowser webBrowser, String clientID, String clientSecret, CloudAccount account)
  {
    super(webBrowser, clientID, clientSecret, account);

    String redirectUri;

    // A client ID that matches none of the four accepted key values, or is null, throws a
    // RuntimeException.
    if (OAuthKey.ONEDRIVE_IXDARIA_CLIENT_ID.getValue(0).equals(clientID))
      redirectUri = OAuthKey.ONEDRIVE_IXDARIA_NATIVE_APP_REDIRECT_URI.getValue(0);
    else if (OAuthKey.ONEDRIVE_CLOUDBACKO_CLIENT_ID.getValue(0).equals(clientID))
      redirectUri = OAuthKey.ONEDRIVE_CLOUDBACKO_NATIVE_APP_REDIRECT_URI.getValue(0);
    else if (OAuthKey.ONEDRIVE_IXDARIA_CLIENT_ID.getValue(1).equals(clientID))
      redirectUri = OAuthKey.ONEDRIVE_IXDARIA_NATIVE_APP_REDIRECT_URI.getValue(1);
    else if (OAuthKey.ONEDRIVE_CLOUDBACKO_CLIENT_ID.getValue(1).equals(clientID))
      redirectUri = OAuthKey.ONEDRIVE_CLOUDBACKO_NATIVE_APP_REDIRECT_URI.getValue(1);
    else
      throw new RuntimeException("Redirect URI not defined for client ID: " + clientID);

    // A top directory of "$AppRoot" gets a read-only scope plus app-folder access, and any other
    // value gets read-write. The account's top directory must be non-null or equals() throws.
    config = new OAuthConfig("login.live.com", "https://", account.getTopDir().equals("$AppRoot") ? "wl.signin wl.offline_access onedrive.readonly onedrive.appfolder" : "wl.signin wl.offline_access onedrive.readwrite", "oauth20_authorize.srf", "oauth20_token.srf", redirectUri);

    if (debugMode)
    {
      System.out.println("[OAuthUtils$OneDrive.<init>] Top dir: " + account.getTopDir() + ", auth scope: " + config.scope);
    }

    authorizeFormat = "{0}?client_id={1}&scope={2}&response_type={3}&redirect_uri={4}";
    tokenFormat = "client_id={0}&client_secret={1}&redirect_uri={2}&code={3}&grant_type={4}";
    refreshFormat = "client_id={0}&client_secret={1}&redirect_uri={2}&grant_type={3}&refresh_token={4}";
  }


  @Override
  protected String buildRefreshBody(String refreshToken) throws CloudException
  {
    // Values follow refreshFormat's placeholder order; the redirect URI and refresh token are
    // URL-encoded, while the client ID and secret are inserted as given.
    Object[] data = { clientID, clientSecret, RestUtils.encodePath(config.getRedirectUri()), "refresh_token", RestUtils.encodePath(refreshToken) };
    return new MessageFormat(refreshFormat).format(data);
  }


  @Override
  protected TokenResponse parseToken(String tokenStr) throws IOException
  {
    return (OAuthTokenEntity) RestUtils.fromJson(tokenStr, OAuthTokenEntity.class);
  }
}
