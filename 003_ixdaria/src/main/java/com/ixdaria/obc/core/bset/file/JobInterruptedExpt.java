/*
 * FileTaskException subclass that carries only a message; with no argument, the class name is used
 * as the message.
 */
package com.ixdaria.obc.core.bset.file;

//----------------------------------------------------------------------------
// DESCRIPTION
//
// This exception occurs when job is interrupted.
//
//----------------------------------------------------------------------------

public class JobInterruptedExpt extends FileTaskException
{
public JobInterruptedExpt()
{
    this("JobInterruptedExpt");
}

public JobInterruptedExpt(String message)
{
    super(message);
}
}
