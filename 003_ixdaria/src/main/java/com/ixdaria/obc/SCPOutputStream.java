package com.ixdaria.obc;

import com.jscape.inet.scp.Scp;

import java.io.IOException;

/**
 * Upload stream backed by an EncryptedPipe. A daemon thread running SCPWriterTask consumes the
 * pipe's input side.
 */
public class SCPOutputStream extends java.io.OutputStream
{
    public static final boolean debug = SecshConnection.debugEnabled || "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.io.SCPOutputStream.debug"));
    private java.lang.Runnable task = new SCPWriterTask(this);

    Scp scp;
    String remoteDir, fileName;
    EncryptedPipe pipe = null;
    java.io.InputStream inputStream = null;
    volatile boolean finished = false;
    volatile Throwable error = null;
    long size;
    private long bytesWritten = 0;
    private Thread thread;
    boolean ready = false;

    public SCPOutputStream(Scp scp, String remoteDir, String fileName, long size)
    {
        // Defaults are 4 buffers of 32 KiB, 128 KiB in total.
        this(scp, remoteDir, fileName, size, 32 * 1024, 4);
    }

    public SCPOutputStream(Scp scp, String remoteDir, String fileName, long size, int bufferSize, int bufferCount)
    {
        if (debug)
            System.out.println("[SCPOutputStream] Construct scp output File=\"" + remoteDir + java.io.File.separator + fileName + "\"");

        this.scp = scp;
        pipe = new EncryptedPipe(bufferSize, bufferCount);
        inputStream = pipe.getInputStream();

        this.remoteDir = remoteDir;
        this.fileName = fileName;
        this.size = size;

        thread = new Thread(task, "[SCPOutputStream]" + remoteDir + fileName);
        thread.setDaemon(true);
        thread.start();

        // Blocks the caller, polling every 500 ms with no upper bound, until the task sets ready
        // or finished.
        while (!ready && !finished)
            (new com.ixdaria.afc.util.SleepTimer()).sleep(500);


    }

    public static java.io.OutputStream open(Scp scp, String remoteDir, String fileName, long size)
    {
    	// Only open appends a missing separator. The constructor joins remoteDir and fileName
    	// directly.
    	String end = com.ixdaria.afc.util.PathUtil.getSeparator(remoteDir);
    	if (!remoteDir.endsWith(end))
    		remoteDir = remoteDir + end;
    	
    	return new SCPOutputStream(scp, remoteDir, fileName, size);
    }

    /**
     * Write a single byte to the file.
     * @param b byte
     * @throws IOException if there a problem writing to the file
     */
    public void write(int b) throws java.io.IOException
    {
        byte[] buffer = new byte[1];
        buffer[0] = (byte) b;
        write(buffer, 0, buffer.length);
    }

    /**
     * Write a array of bytes to the file.
     * @param b byte array
     * @throws IOException if there a problem writing to the file
     */
    public void write(byte b[]) throws java.io.IOException
    {
        write(b, 0, b.length);
    }

    /**
     * Write a array of bytes to the file.
     * @param b byte array
     * @param off offset
     * @param len number of bytes to write
     * @throws IOException if there a problem writing to the file
     */
    public void write(byte[] b, int off, int len) throws java.io.IOException
    {
        if (debug)
            System.out.println("[SCPOutputStream] write offset=" + off + ", length=" + len);

        pipe.write(b, off, len);
        // Counts bytes accepted by the pipe, not bytes confirmed by the remote side.
        bytesWritten += len;
    }

    /**
     * Close this output stream.
     * @throws IOException if the upload failed
     */
    public void close() throws java.io.IOException
    {
        if (pipe != null)
        {
            pipe.close();
            int count = 0;
            // Waits, polling every 500 ms, until the task finishes or its thread ends, then aborts.
            while (!finished && thread.isAlive())
            {
                (new com.ixdaria.afc.util.SleepTimer()).sleep(500);
                count++;
            }
        }

        abort();
        if (error != null)
            throw new java.io.IOException("Cannot upload " + remoteDir + fileName + ": " + error.getMessage(), error);
    }

    public void abort()
    {
        // Interrupts the writer thread, then after 500 ms interrupts the Scp session if it is
        // still connected.
        thread.interrupt();

        (new com.ixdaria.afc.util.SleepTimer()).sleep(500);
        if (scp.isConnected())
            scp.interrupt();
    }

    public boolean isFinished()
    {
        return finished;
    }
    
    /**
     * Get the file size given at construction.
     * @return file size
     * @see #getBytesWritten()
     */
    public long getSize()
    {
        return size;
    }
    
    public long getBytesWritten()
    {
        return bytesWritten;
    }

    public String getRemoteDir()
    {
        return remoteDir;
    }

    public String getFileName()
    {
        return fileName;
    }
    
}
