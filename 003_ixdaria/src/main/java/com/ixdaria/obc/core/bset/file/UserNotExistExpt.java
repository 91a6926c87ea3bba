package com.ixdaria.obc.core.bset.file;

//----------------------------------------------------------------------------
// DESCRIPTION
//
// This exception occurs when user does not exist.
//
//----------------------------------------------------------------------------


public class UserNotExistExpt extends FileTaskException
{
/**
 * With no message given, the class name is used as the exception message.
 */
public UserNotExistExpt()
{
    this("UserNotExistExpt");
}

public UserNotExistExpt(String message)
{
    super(message);
}
}
