package com.ixdaria.obc;

/**
 * Thrown when ShadowProtect's command-line tool (sbrun) is not found at the set's path.
 */
public class ShadowProtectNotAvailableException
    extends ShadowProtectException
{
  public ShadowProtectNotAvailableException( String message )
  {
    super( message );
  }
}
