/*
 * FileTaskException subclass holding only a message; the no-argument form falls back to the class
 * name as its text.
 */
package com.ixdaria.obc.core.bset.file;

//----------------------------------------------------------------------------
// DESCRIPTION
//
// This exception occurs when user is locked.
//
//----------------------------------------------------------------------------


public class UserLockedExpt extends FileTaskException
{
public UserLockedExpt()
{
    this("UserLockedExpt");
}

public UserLockedExpt(String message)
{
    super(message);
}
}
