/*
 * Checked exception carrying only a caller-supplied message, so callers must catch or declare it.
 */
package com.ixdaria.obc.core.bset.file;

public class FileSetException extends Exception
{

    public FileSetException(String s)
    {
        super(s);
    }
}
