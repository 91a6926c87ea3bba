/*
 * FileTaskException carrying a message; NewFileTask.run catches it and passes its message to
 * fireQuotaExceededEvent.
 */
package com.ixdaria.obc.core.bset.file;

//----------------------------------------------------------------------------
// DESCRIPTION
// This exception occurs when quota is exceeded.
//----------------------------------------------------------------------------


public class QuotaExceededExpt extends FileTaskException
{
public QuotaExceededExpt()
{
    this("QuotaExceededExpt");
}

public QuotaExceededExpt(String message)
{
    super(message);
}
}
