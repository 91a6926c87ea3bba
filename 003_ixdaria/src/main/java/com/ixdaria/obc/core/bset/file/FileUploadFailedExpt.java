/*
 * Upload failure under FileExpt, so a handler catching FileExpt or FileBackupException catches it
 * too.
 */
package com.ixdaria.obc.core.bset.file;

//---------------------------------------------------------------------
//DESCRIPTION
//
// This exception occurs when upload fails.
//---------------------------------------------------------------------


public class FileUploadFailedExpt extends FileExpt
{
public FileUploadFailedExpt()
{
    // With no argument, the class name becomes the message.
    this("FileUploadFailedExpt");
}

public FileUploadFailedExpt(String message)
{
    super(message);
}

/**
 * Keeps the underlying cause along with the message.
 */
public FileUploadFailedExpt(String message, Throwable e)
{
    super(message, e);
}
}
