/*
 * Reads from a stream taken from a BackupSession while that session's current index is frozen. The
 * constructor freezes the index before opening the stream, and close unfreezes it, so the freeze
 * lasts while the stream is open; reads pass straight through to the inner stream.
 */
package com.ixdaria.obc;

import java.io.IOException;
import java.io.InputStream;

public class ManagedInputStream extends InputStream
{
    private InputStream delegate;
    private BackupSession owner;

    public ManagedInputStream(BackupSession owner, String path, boolean fileMode)
            throws IOException
    {
        this.owner = owner;
        owner.freezeCurrentIndex();
        try
        {
            delegate = owner.getFreezedInputStream(path, fileMode);
        }
        catch (IOException e)
        {
            // If opening fails, the freeze is undone before rethrowing, since no stream exists on
            // which close could be called.
            owner.unfreezeCurrentIndex();
            throw e;
        }
    }

    @Override
    public int read() throws IOException
    {
        // A null inner stream reads as already at end.
        if (delegate == null)
        {
            return -1;
        }
        return delegate.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (delegate == null)
        {
            return -1;
        }
        return delegate.read(b, off, len);
    }

    @Override
    public void close() throws IOException
    {
        try
        {
            // Unfreezing comes first, and the finally still closes the inner stream if unfreezing
            // throws.
            owner.unfreezeCurrentIndex();
        }
        finally
        {
            if (delegate != null)
            {
                delegate.close();
            }
        }
    }
}
