/*
 * BfsException with a fixed message and no cause or other details.
 */
package com.ixdaria.obc;

public class NonEmptyFolderMoveException extends BfsException
{
  public NonEmptyFolderMoveException()
  {
    super( "Move non-empty folder" );
  }
}
