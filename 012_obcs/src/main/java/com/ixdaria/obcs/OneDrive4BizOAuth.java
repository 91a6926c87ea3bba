/*
 * Configures the base OAuth flow for the business edition of OneDrive. It picks the redirect URI
 * that belongs to the client ID, points the config at the sign-in host with an empty scope, and
 * supplies MessageFormat templates that this class's own argument builders fill. When a tenant
 * name is set, token and refresh requests add an encoded resource value built from it; without one
 * that value is blank or left out. Token responses are parsed from JSON.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.CloudAccount;
import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.cloud.OAuthKey;
import com.ixdaria.afc.cloud.OneDrive4BizAccount;
import com.ixdaria.afc.cloud.WebBrowser;
import com.ixdaria.afc.cloud.restclient.entity.onedrive4bizapi.OAuthTokenEntity;

import java.io.IOException;
import java.text.MessageFormat;

public class OneDrive4BizOAuth extends OAuthProvider {
  private String tenantName = null;


  @Override
  public CloudService createService(CloudAccount account)
  {
    return new OneDrive4BizService((OneDrive4BizAccount) account);
  }

  protected OneDrive4BizOAuth(WebBrowser webBrowser, String clientID, String clientSecret, String tenantName, CloudAccount account)
  {
    super(webBrowser, clientID, clientSecret, account);

    this.tenantName = tenantName;
    String redirectUri;

    // Only two indexed values of two known client-ID keys are accepted. Any other client ID, null
    // included, throws before the config is built, so every instance has a redirect URI.
    if (OAuthKey.ONEDRIVE4BIZ_IXDARIA_CLIENT_ID.getValue(0).equals(clientID))
      redirectUri = OAuthKey.ONEDRIVE4BIZ_IXDARIA_NATIVE_APP_REDIRECT_URI.getValue(0);
    else if (OAuthKey.ONEDRIVE4BIZ_CLOUDBACKO_CLIENT_ID.getValue(0).equals(clientID))
      redirectUri = OAuthKey.ONEDRIVE4BIZ_CLOUDBACKO_NATIVE_APP_REDIRECT_URI.getValue(0);
    else if (OAuthKey.ONEDRIVE4BIZ_IXDARIA_CLIENT_ID.getValue(1).equals(clientID))
      redirectUri = OAuthKey.ONEDRIVE4BIZ_IXDARIA_NATIVE_APP_REDIRECT_URI.getValue(1);
    else if (OAuthKey.ONEDRIVE4BIZ_CLOUDBACKO_CLIENT_ID.getValue(1).equals(clientID))
      redirectUri = OAuthKey.ONEDRIVE4BIZ_CLOUDBACKO_NATIVE_APP_REDIRECT_URI.getValue(1);
    else
      throw new RuntimeException("Redirect URI not defined for client ID: " + clientID);

    config = new OAuthConfig("login.windows.net", "https://", "", "common/oauth2/authorize", "common/oauth2/token", redirectUri);

    authorizeFormat = "{0}?response_type={1}&client_id={2}&redirect_uri={3}&prompt=consent";
    tokenFormat = "grant_type={0}&code={1}&client_id={2}&redirect_uri={3}&resource={4}";
    refreshFormat = "grant_type={0}&refresh_token={1}{2}&client_id={3}";
  }


  // The formats of this provider take their values in another order than the base's.
  @Override
  protected Object[] getAuthorizeArgs() throws CloudException
  {
    return new Object[] { config.getAuthorizeUrl(), "code", clientID, RestUtils.encodePath(config.getRedirectUri()) };
  }

  @Override
  protected Object[] getTokenArgs(String code) throws CloudException
  {
    // With a tenant, the resource is the encoded config scheme, tenant name and fixed host suffix.
    // With no tenant it is empty, which leaves "&resource=" with no value in the token body.
    String resource = tenantName == null ? "" : RestUtils.encodePath(config.getScheme() + tenantName + "-my.sharepoint.com/");
    return new Object[] { "authorization_code", RestUtils.encodePath(code), clientID, RestUtils.encodePath(config.getRedirectUri()), resource };
  }

  @Override
  protected String buildRefreshBody(String refreshToken) throws CloudException
  {
    Object[] data;

    // The resource goes into placeholder {2} together with its own ampersand, so a missing tenant
    // drops the parameter entirely, e.g. "grant_type=refresh_token&refresh_token=abc&client_id=X".
    if (tenantName == null)
    {
      data = new Object[] { "refresh_token", RestUtils.encodePath(refreshToken), "", clientID };
    }
    else
    {
      data = new Object[] { "refresh_token", RestUtils.encodePath(refreshToken), "&resource=" + RestUtils.encodePath(config.getScheme() + tenantName + "-my.sharepoint.com/"), clientID };
    }

    return new MessageFormat(refreshFormat).format(data);
  }


  @Override
  protected TokenResponse parseToken(String tokenStr) throws IOException
  {
    return (OAuthTokenEntity) RestUtils.fromJson(tokenStr, OAuthTokenEntity.class);
  }
}
