package com.ixdaria.obcs;

/**
 * The tokens an OAuth token endpoint returns.
 */
public interface TokenResponse
{
  String getAccessToken();

  String getRefreshToken();

  /** Seconds the access token stays valid. */
  long getExpiresIn();

  String getTokenType();
}
