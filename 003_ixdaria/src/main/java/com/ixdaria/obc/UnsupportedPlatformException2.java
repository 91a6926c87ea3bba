/*
 * UnsupportedPlatformException2 is a ShadowProtectException with a default message for an
 * unsupported platform. Its other constructors pass their arguments straight through.
 */
package com.ixdaria.obc;

public class UnsupportedPlatformException2
    extends ShadowProtectException
{

  public UnsupportedPlatformException2()
  {
    this( "Only Windows 2008 are supported for MS Windows Server 2008 System Backup" );
  }

  public UnsupportedPlatformException2( String message )
  {
    super( message );
  }

  public UnsupportedPlatformException2( String message, Throwable throwable )
  {
    super( message, throwable );
  }
}
