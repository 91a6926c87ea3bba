/*
 * FileTaskException subclass holding only a message; the no-argument constructor uses the class
 * name as the message text.
 */
package com.ixdaria.obc.core.bset.file;

//----------------------------------------------------------------------------
// DESCRIPTION
//
// This exception occurs when user is suspended.
//
//----------------------------------------------------------------------------


public class UserSuspendedExpt extends FileTaskException
{
public UserSuspendedExpt()
{
    this("UserSuspendedExpt");
}

public UserSuspendedExpt(String message)
{
    super(message);
}
}
