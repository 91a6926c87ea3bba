/*
 * Fills ReadAheadInputStream's ring of buffers from a background task in up to three phases: a
 * pre-read, a chunked read through per-slot ChunkReader objects, and a post-read through
 * readChunkAt. All coordination goes through fields of the shared stream. bufferStates marks each
 * slot as -2 when free for writing, -3 when handed to a chunk reader, or otherwise with the byte
 * count read, and writeIndex walks the ring. Waiting threads sleep on the stream's monitor and are
 * woken by notifyAll. Every wait is bounded by readTimeout, any failure is recorded in
 * stream.error, and finished is set when run ends.
 */
package com.ixdaria.obc;

import java.io.IOException;

class ReadAheadReader implements Runnable
{
    final ReadAheadInputStream stream;
    
    ReadAheadReader(ReadAheadInputStream stream)
    {
        this.stream = stream;
    }

    public void run()
    {
        try
        {
            // Phases the stream already marks as done are skipped, so the order is always
            // pre-read, chunked read, waiting for chunk readers, then post-read.
            if (!stream.preReadDone)
                preReadStream();
            
            if (!stream.readDone)
                readStream();

            // Waits until each slot's ChunkReader clears its reading flag before the post-read.
            // The deadline is set readTimeout milliseconds ahead on the first check and is tested
            // only after each wait of up to 5 seconds, so the timeout can fire up to 5 seconds
            // late.
            for (int i = 0; i < stream.chunkCount; i++)
            {
                if (stream.chunkReaders[i] != null)
                {
                    long timeout = 0;
                    while (stream.chunkReaders[i].reading)
                    {
                        if (timeout > 0 && timeout < System.currentTimeMillis())
                        {
                            String errmsg = "[ReadAheadInputStream.Reader.run]@" + stream.hashCode() + 
                            " READ_TIMEOUT=" + ReadAheadInputStream.readTimeout + " exceeded";
                            stream.error = new ReadAheadException(errmsg);
                            // stream.error is set before the throw, so the catch block below
                            // leaves this message in place.
                            throw stream.error;
                        }
                        if (timeout == 0)
                            timeout = System.currentTimeMillis() + ReadAheadInputStream.readTimeout;
                        synchronized (stream)
                        {
                            if (ReadAheadInputStream.debug)
                                System.out.println(com.ixdaria.afc.util.DebugUtil.getLogPrefix() + "[ReadAheadInputStream.Reader.run]@" + stream.hashCode() +
                                    " Waiting for index=" + i+ " to finish. ");

                            stream.wait(5000);
                        }
                    }
                }
            }

            if (!stream.postReadDone)
                postReadStream();
        }
        catch (Throwable e)
        {
            // A closed stream or an earlier error suppresses recording. Any other Throwable,
            // including InterruptedException, is wrapped in an IOException with the original as
            // its cause.
            if (!stream.closed && stream.error == null)
            {
                if (e instanceof ReadAheadException)
                    stream.error = (ReadAheadException) e;
                else
                {
                    stream.error = new IOException("[ReadAheadInputStream.Reader.run]@" + stream.hashCode() + " Throwable=" + e.getMessage());
                    stream.error.initCause(e);
                }
            }
        }
        finally
        {
            // finished is set before notifyAll is called under the monitor, so a thread woken by
            // it sees the reader as done once it holds the monitor again.
            stream.finished = true;
            synchronized (stream)
            {
                stream.notifyAll();
            }
        }
    }

    /**
     * Fills the buffers from the stream before the chunked read.
     *
     * @throws IOException
     * @throws InterruptedException
     */
    private void preReadStream() throws IOException, InterruptedException
    {
        // Each pass fills one slot through readChunk, and writeIndex then wraps with indexMask;
        // with indexMask 3, slot 3 goes back to 0. The loop ends at end of input (-1), leaving the
        // current slot free, or returns early when the stream is closed.
        while (true)
        {
            long timeout = 0;
            // wait until there is room to write the input stream
            while (!stream.closed && stream.bufferStates[stream.writeIndex] != -2)
            {
                if (stream.error != null)
                    throw stream.error;

                if (timeout > 0 && timeout < System.currentTimeMillis())
                {
                    String errmsg = "[ReadAheadInputStream.Reader.preReadStream]@" + stream.hashCode() + " READ_TIMEOUT=" + ReadAheadInputStream.readTimeout + " exceeded";
                    stream.error = new ReadAheadException(errmsg);
                    throw stream.error;
                }
                if (timeout == 0)
                    timeout = System.currentTimeMillis() + ReadAheadInputStream.readTimeout;

                synchronized (stream)
                {
                    if (ReadAheadInputStream.debug)
                    {
                        long start = System.currentTimeMillis();
                        stream.wait(5000);
                        System.out.println(com.ixdaria.afc.util.DebugUtil.getLogPrefix() + "[ReadAheadInputStream.Reader.preReadStream]@" + stream.hashCode() +
                            " iEmptyIdx=" + stream.writeIndex + " Slept for " + (System.currentTimeMillis() - start) + "ms");
                    }
                    else
                        stream.wait(5000);                    
                }
            }

            if (stream.closed)
                return;

            // Reads at most chunkSize bytes into the start of the slot's buffer.
            int iRead = stream.readChunk(stream.buffers[stream.writeIndex], 0, stream.chunkSize);
            if (ReadAheadInputStream.debug)
                System.out.println(com.ixdaria.afc.util.DebugUtil.getLogPrefix() + "[ReadAheadInputStream.Reader.preReadStream]@" + stream.hashCode() +
                    " iEmptyIdx=" + stream.writeIndex + " iRead=" + iRead);

            // if this is end of stream
            if (iRead == -1)
                break;

            // update the buffer states
            synchronized (stream)
            {
                // The start offset and byte count are stored under the monitor, and notifyAll then
                // wakes any thread waiting for data.
                stream.bufferOffsets[stream.writeIndex] = 0;
                stream.bufferOffsets = stream.bufferOffsets;
                stream.bufferStates[stream.writeIndex] = iRead;
                stream.bufferStates = stream.bufferStates;
                stream.notifyAll();
            }

            // increment the write index
            stream.writeIndex = (stream.writeIndex + 1) & stream.indexMask;
        }
    }

    /**
     * Hands each free slot to that slot's ChunkReader, which fetches the chunk at stream.sequence
     * and stream.offset; no bytes are copied here. Returns at end of input or when the stream is
     * closed.
     */
    private void readStream() throws IOException, InterruptedException
    {
        while (true)
        {
            long timeout = 0;
            // wait until there is room to write the input stream
            while (!stream.closed && stream.bufferStates[stream.writeIndex] != -2)
            {
                if (stream.error != null)
                {
                    if (ReadAheadInputStream.debug)
                        System.out.println(com.ixdaria.afc.util.DebugUtil.getLogPrefix() + "[ReadAheadInputStream.Reader.readStream]@" + stream.hashCode() +
                                " eThrown !=null" + stream.error.getMessage());
                    throw stream.error;
                }

                if (timeout > 0 && timeout < System.currentTimeMillis())
                {
                    String errmsg = "[ReadAheadInputStream.Reader.readStream]@" + stream.hashCode() + " READ_TIMEOUT=" + ReadAheadInputStream.readTimeout + " exceeded";
                    stream.error = new ReadAheadException(errmsg);
                    throw stream.error;
                }
                if (timeout == 0)
                    timeout = System.currentTimeMillis() + ReadAheadInputStream.readTimeout;

                synchronized (stream)
                {
                    if (ReadAheadInputStream.debug)
                    {
                        long start = System.currentTimeMillis();
                        stream.wait(5000);
                        System.out.println(com.ixdaria.afc.util.DebugUtil.getLogPrefix() + "[ReadAheadInputStream.Reader.readStream]@" + stream.hashCode() +
                            " iEmptyIdx=" + stream.writeIndex + " Slept for " + (System.currentTimeMillis() - start) + "ms");
                    }
                    else
                        stream.wait(5000);
                }
            }

            if (stream.closed)
                return;

            if (ReadAheadInputStream.debug)
            {
                String buffer = com.ixdaria.afc.util.DebugUtil.getLogPrefix() + "[ReadAheadInputStream.Reader.readStream]@" + stream.hashCode() +
                " setting aiBufferLength[" + stream.writeIndex + "] to " + -3;
                System.out.println(buffer);                
            }
            
            // -3 marks the slot as given to its ChunkReader; the wait loop only reuses a slot at
            // -2.
            stream.bufferStates[stream.writeIndex] = -3;
            stream.bufferStates = stream.bufferStates;
            // A ChunkReader is created once per slot and reused on later laps of the ring, and it
            // is started as a thread only when the stream is threaded.
            if (stream.chunkReaders[stream.writeIndex] == null)
            {
                stream.chunkReaders[stream.writeIndex] = new ChunkReader(stream, stream.writeIndex, false);
                if (stream.isThreaded())
                    stream.chunkReaders[stream.writeIndex].start();
            }
            
            // offset advances only by positive counts, so a return of 0 leaves offset unchanged
            // while sequence still advances.
            int iRead = stream.chunkReaders[stream.writeIndex].readAt(stream.sequence, stream.offset);
            if (iRead > 0)
                stream.offset += iRead;

            if (ReadAheadInputStream.debug)
                System.out.println(com.ixdaria.afc.util.DebugUtil.getLogPrefix() + "[ReadAheadInputStream.Reader.readStream]@" + stream.hashCode() +
                    " iEmptyIdx=" + stream.writeIndex + " iRead=" + iRead);

            // if this is end of stream
            if (iRead == -1)
            {
                // At end of input the slot returns to -2 and writeIndex is not advanced, so the
                // post-read phase begins on this same free slot.
                stream.bufferStates[stream.writeIndex] = -2;
                stream.bufferStates = stream.bufferStates;
                return;
            }

            // increment the write index
            stream.writeIndex = (stream.writeIndex + 1) & stream.indexMask;
            // sequence counts the chunks dispatched, and postReadStream continues from the same
            // value.
            stream.sequence++;
        }
    }

    /**
     * Works like the pre-read but reads through readChunkAt with the current sequence and offset.
     * It advances sequence for each chunk and leaves offset unchanged in this phase.
     */
    private void postReadStream() throws IOException, InterruptedException
    {
        while (true)
        {
            long timeout = 0;
            // wait until there is room to write the input stream
            while (!stream.closed && stream.bufferStates[stream.writeIndex] != -2)
            {
                if (stream.error != null)
                    throw stream.error;

                if (timeout > 0 && timeout < System.currentTimeMillis())
                {
                    String errmsg = "[ReadAheadInputStream.Reader.postReadStream]@" + stream.hashCode() + " READ_TIMEOUT=" + ReadAheadInputStream.readTimeout + " exceeded";
                    stream.error = new ReadAheadException(errmsg);
                    throw stream.error;
                }
                if (timeout == 0)
                    timeout = System.currentTimeMillis() + ReadAheadInputStream.readTimeout;

                synchronized (stream)
                {
                    if (ReadAheadInputStream.debug)
                    {
                        long start = System.currentTimeMillis();
                        stream.wait(5000);
                        System.out.println(com.ixdaria.afc.util.DebugUtil.getLogPrefix() + "[ReadAheadInputStream.Reader.postReadStream]@" + stream.hashCode() +
                            " iEmptyIdx=" + stream.writeIndex + " Slept for " + (System.currentTimeMillis() - start) + "ms");
                    }
                    else
                        stream.wait(5000);
                }
            }

            if (stream.closed)
                return;

            int iRead = stream.readChunkAt(stream.buffers[stream.writeIndex], 0, stream.chunkSize, stream.sequence, stream.offset);
            if (ReadAheadInputStream.debug)
                System.out.println(com.ixdaria.afc.util.DebugUtil.getLogPrefix() + "[ReadAheadInputStream.Reader.postReadStream]@" + stream.hashCode() +
                    " iEmptyIdx=" + stream.writeIndex + " iRead=" + iRead);

            // if this is end of stream
            if (iRead == -1)
                break;

            // update the buffer states
            synchronized (stream)
            {
                stream.bufferOffsets[stream.writeIndex] = 0;
                stream.bufferOffsets = stream.bufferOffsets;
                stream.bufferStates[stream.writeIndex] = iRead;
                stream.bufferStates = stream.bufferStates;
                stream.notifyAll();
            }

            // increment the write index
            stream.writeIndex = (stream.writeIndex + 1) & stream.indexMask;
            stream.sequence++;
        }
    }
}
