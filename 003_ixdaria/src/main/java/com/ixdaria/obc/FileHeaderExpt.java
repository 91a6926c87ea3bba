/*
 * FileHeaderException subtype whose no-argument form uses a fixed default message.
 */
package com.ixdaria.obc;

public class FileHeaderExpt
    extends FileHeaderException
{
    public FileHeaderExpt()
    {
        super("Unspecified [FileHeader.Expt]");
    }

    public FileHeaderExpt(String message)
    {
        super(message);
    }
}
