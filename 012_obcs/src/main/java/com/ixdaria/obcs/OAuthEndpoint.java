/*
 * Exposes the authorize URL and redirect URI an OAuth sign-in uses.
 */
package com.ixdaria.obcs;

public interface OAuthEndpoint
{
  public abstract String getAuthorizeUrl();


  public abstract String getRedirectUri();
}
