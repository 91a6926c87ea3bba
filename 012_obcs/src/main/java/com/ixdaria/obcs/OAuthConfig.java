package com.ixdaria.obcs;

/**
 * The endpoints of an OAuth provider: host, scheme, scope, authorize and token paths, redirect
 * URI. The base address of a host can be pointed elsewhere (e.g. a local stand-in) with the
 * system property com.ixdaria.obcs.OAuthConfig.HOST = scheme://host[:port].
 */
public class OAuthConfig implements ScopedOAuthEndpoint
{
  public final String host;
  public final String scheme;
  public final String scope;
  public final String authorizePath;
  public final String tokenPath;
  private final String redirectUri;

  public OAuthConfig(String host, String scheme, String scope, String authorizePath, String tokenPath, String redirectUri)
  {
    this.host = host;
    this.scheme = scheme;
    this.scope = scope;
    this.authorizePath = authorizePath;
    this.tokenPath = tokenPath;
    this.redirectUri = redirectUri;
  }

  public String getScheme()
  {
    return scheme;
  }

  public String getScope()
  {
    return scope;
  }

  public String getRedirectUri()
  {
    return redirectUri;
  }

  public String getBaseUrl()
  {
    return System.getProperty("com.ixdaria.obcs.OAuthConfig." + host, scheme + host);
  }

  public String getAuthorizeUrl()
  {
    return getBaseUrl() + "/" + authorizePath;
  }

  public String getTokenUrl()
  {
    return getBaseUrl() + "/" + tokenPath;
  }
}
