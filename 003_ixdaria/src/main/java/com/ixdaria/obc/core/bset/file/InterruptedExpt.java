package com.ixdaria.obc.core.bset.file;

//---------------------------------------------------------------------------
// DESCRIPTION
//
// This exception can occur when the task is interrupted.
//---------------------------------------------------------------------------


public class InterruptedExpt extends FileTaskException
{
/**
 * Uses the class name as message. NewFileTask and MoveFileTask catch this and return without
 * marking the file.
 */
public InterruptedExpt()
{
    this("InterruptedExpt");
}

public InterruptedExpt(String message)
{
    super(message);
}

public InterruptedExpt(String message, Throwable e)
{
    super(message, e);
}
}
