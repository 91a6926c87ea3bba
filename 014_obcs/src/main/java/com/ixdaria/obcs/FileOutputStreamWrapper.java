package com.ixdaria.obcs;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Writes a file and forces it to disk when closed, so a saved account is complete on disk.
 */
public class FileOutputStreamWrapper extends FilterOutputStream
{
    private final FileOutputStream file;

    public FileOutputStreamWrapper(FileOutputStream file)
    {
        super(file);
        this.file = file;
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        file.write(b, off, len);
    }

    public void close() throws IOException
    {
        flush();
        file.getFD().sync();
        super.close();
    }
}
