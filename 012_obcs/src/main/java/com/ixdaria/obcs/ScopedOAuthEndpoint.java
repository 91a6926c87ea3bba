/*
 * Extends an OAuth endpoint with the scope it requests.
 */
package com.ixdaria.obcs;

public interface ScopedOAuthEndpoint
extends OAuthEndpoint
{
  public abstract String getScope();
}
