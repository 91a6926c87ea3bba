package com.ixdaria.obc.core.bset.file;

//----------------------------------------------------------------------------
// DESCRIPTION
//
// This exception occurs when group total quota is exceeded.
//
//----------------------------------------------------------------------------

public class GroupTotalQuotaExceededExpt extends FileTaskException
{
/**
 * With no message given, the class name is used, so the log still names the cause.
 */
public GroupTotalQuotaExceededExpt()
{
    this("GroupTotalQuotaExceededExpt");
}

public GroupTotalQuotaExceededExpt(String message)
{
    super(message);
}
}
