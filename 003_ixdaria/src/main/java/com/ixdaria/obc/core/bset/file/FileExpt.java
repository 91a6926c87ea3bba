package com.ixdaria.obc.core.bset.file;

//---------------------------------------------------------------------------
// DESCRIPTION
// This is the superclass of the file upload exceptions.
//---------------------------------------------------------------------------

public class FileExpt extends FileBackupException
{
    /**
     * There is no default constructor, so every subclass must pass a message; most pass their
     * class name.
     */
    public FileExpt(String message)
    {
        super(message);
    }

    public FileExpt(String message, Throwable e)
    {
        super(message, e);
    }
}
