package com.ixdaria.obc.core.bset.file;

//---------------------------------------------------------------------
//DESCRIPTION
//
// This exception occurs when the entire file has to be uploaded again.
//---------------------------------------------------------------------


public class ReUploadFileExpt extends FileExpt
{
/**
 * Default message is the class name; like ReUploadBlockExpt, it can wrap a cause.
 */
public ReUploadFileExpt()
{
    this("ReUploadFileExpt");
}

public ReUploadFileExpt(String message)
{
    super(message);
}

public ReUploadFileExpt(String message, Throwable e)
{
    super(message, e);
}
}
