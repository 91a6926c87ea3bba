/*
 * FileTaskException subclass with message-only constructors; with no argument, the class name is
 * used, so logs still name the condition.
 */
package com.ixdaria.obc.core.bset.file;

//----------------------------------------------------------------------------
// DESCRIPTION
//
// This exception occurs when server is stopped.
//
//----------------------------------------------------------------------------


public class ServerStoppedExpt extends FileTaskException
{
public ServerStoppedExpt()
{
    this("ServerStoppedExpt");
}

public ServerStoppedExpt(String message)
{
    super(message);
}
}
