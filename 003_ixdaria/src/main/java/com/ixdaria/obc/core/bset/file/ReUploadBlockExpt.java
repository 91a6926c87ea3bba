package com.ixdaria.obc.core.bset.file;

//---------------------------------------------------------------------
//DESCRIPTION
//
// This exception occurs when the received block is not the desired block.
//---------------------------------------------------------------------


public class ReUploadBlockExpt extends FileExpt
{
/**
 * Default message is the class name; a FileExpt, so it sits under the file upload exceptions.
 */
public ReUploadBlockExpt()
{
    this("ReUploadBlockExpt");
}

public ReUploadBlockExpt(String message)
{
    super(message);
}

public ReUploadBlockExpt(String message, Throwable e)
{
    super(message, e);
}
}
