/*
 * ShadowProtectException carries only a message. It has a default text, and its cause-taking form
 * joins the given message, a space and the cause's message; the cause is not kept.
 */
package com.ixdaria.obc;

public class ShadowProtectException
    extends InventoryException
{

  public ShadowProtectException()
  {
    super("Unspecified ShadowProtect exception");
  }

  public ShadowProtectException( String message )
  {
    super( message );
  }

  public ShadowProtectException( String message, Throwable throwable )
  {
    super( new StringBuffer().append( message ).append( " " ).append( throwable.getMessage() ).toString() );
  }
}
