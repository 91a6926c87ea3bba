/*
 * Serves the chunks of one file in a v2 backup through a single decrypting stream that is opened
 * lazily and only moves forward. iterator() lists the chunk requests for the file's backup job and
 * block sequence from the session. openStream() opens the backup file once and then skips ahead to
 * each request's offset, so requests must arrive in ascending offset order. In dummy mode every
 * read is served from the 4 MB buffer instead.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudFileSystem;
import com.ixdaria.afc.bfs.cloud.CloudQueryException;
import com.ixdaria.afc.io.CountingInputStream;
import com.ixdaria.afc.io.buffer.BufferPool;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class V2FileSource
        extends RestoreStreamSource
{
    private RestoreFile restoreFile;
    private CountingInputStream cachedStream;
    private byte[] buffer;
    private boolean dummy;
    private RestoreSession session;

    public V2FileSource(CloudFileSystem cloud, KeySourceProvider fileProvider, RestoreFile restoreFile, RestoreSession session,
                        RestoreLogger context, boolean dummy)
    {
        super(cloud, fileProvider, context);

        this.restoreFile = restoreFile;
        this.session = session;
        this.dummy = dummy;

        // Pooled 4 MB scratch buffer: skipped bytes are read into it, and dummy reads return its
        // contents; close() gives it back.
        buffer = BufferPool.allocate(4194304);
    }

    @Override
    public Iterator<ReadRequest> iterator()
            throws CloudQueryException
    {
        BlockRequest request = new BlockRequest(restoreFile.getLongBackupJob(), restoreFile.getBlockSeq());

        return cloud.iterateFileChunks(session, request);
    }

    @Override
    protected InputStream openStream(ReadRequest request, String key, boolean retry)
            throws ReadException, IOException, InterruptedException
    {
        if (dummy)
        {
            context.logMessage("Dummy v2 source '" + restoreFile.getFullPath() + "' is created",
                    new LogPrefix(this, "V2FileSource", "getStream"));
            return new ByteArrayInputStream(buffer, 0, request.getOriginalLength());
        }

        // After a key switch the old stream is dropped, so the file is reopened from the start
        // with the new key.
        if (retry && cachedStream != null)
        {
            cachedStream.close();
            cachedStream = null;
        }

        if (cachedStream == null)
        {
            InputStream cryptInputStream = cloud.openBackupFileStream(restoreFile.getInBackupJob(),
                    restoreFile.getFullPath(), restoreFile.getType(), restoreFile.getBackupJob());

            InputStream decryptInputStream;
            try
            {
                decryptInputStream = decryptStream(cryptInputStream, request.getCrypto(), key);
            }
            catch (Throwable e)
            {
                // Closes the raw stream when the decrypt wrapper cannot be built, so it is not
                // left open, then rethrows.
                cryptInputStream.close();
                throw e;
            }

            cachedStream = new CountingInputStream(decryptInputStream);
        }

        long readPos = request.getOffset();
        long curPos = cachedStream.getPosition();
        // The stream cannot go back, so a request behind the current position fails.
        if (curPos > readPos)
        {
            throw new ReadException("Invalid read position '" + readPos + "' (" + curPos + ")");
        }
        else if (curPos < readPos)
        {
            // Skips by reading in pieces of at most 4 MB and subtracting what each read returns;
            // going from position 0 to 10,000,000 takes 4194304, 4194304 and 1611392 bytes when
            // each read is full.
            for (long offset = readPos - curPos; offset > 0; )
            {
                int len = (offset < 4194304) ? (int) offset : 4194304;
                int size = cachedStream.read(buffer, 0, len);
                if (size < 0)
                {
                    throw new ReadException("End of file");
                }

                offset -= size;
            }
        }

        return cachedStream;
    }

    @Override
    public void close()
            throws IOException
    {
        // Takes the same lock as read(), so the stream is not closed while a read is using it.
        synchronized (this)
        {
            if (cachedStream != null)
            {
                cachedStream.close();
                cachedStream = null;
            }
        }

        if (buffer != null)
        {
            BufferPool.release(buffer);
            buffer = null;
        }
    }
}
