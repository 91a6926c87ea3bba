package com.ixdaria.obc;

import com.ixdaria.afc.util.WindowsUtil;

import java.io.IOException;

/**
 * Restore target file that is written through a native handle when the native utility is loaded,
 * and through FileOutputStream otherwise.
 */
public class RestoreOutputStream extends java.io.OutputStream
{
    public static final String forceJavaProperty = System.getProperty("com.ixdaria.afc.io.RestoreOutputStream.forceJava");
    public static final boolean forceJava = "true".equalsIgnoreCase(forceJavaProperty);
    public static final String allowSystemCacheProperty = System.getProperty("com.ixdaria.afc.io.RestoreOutputStream.allowSystemCache");
    /**
     * This decides only useJava. While nativeUtil is set, writes still go to the native handle;
     * useJava then just leaves out the no-buffering flag and picks the BufferedOutput wrapper.
     */
    public static final boolean useJavaStreams = forceJava || "true".equalsIgnoreCase(allowSystemCacheProperty) || !WindowsUtil.nativeAvailable;

    private static WindowsUtil nativeUtil = null;

    /**
     * If constructing WindowsUtil fails, the error is printed and nativeUtil stays null, so every stream
     * falls back to FileOutputStream.
     */
    static
    {
        if (forceJava)
            System.out.println("[RestoreOutputStream.static] RestoreOutputStream is disabled. Default to java.io.FileOutputStream");
        else if (WindowsUtil.nativeAvailable)
        {
            try
            {
                nativeUtil = new WindowsUtil();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    private String path;
    private long fileHandle;
    /**
     * sectorSize stays 512 unless the device reports a positive size.
     */
    private int sectorSize = 512, fileAttr = -1;
    private boolean useJava, closed = false;
    private java.io.FileOutputStream javaStream = null;

    /**
     * Create a restore output stream from the given file path with 65536 byte buffers.
     * @param file file path
     * @return open output stream
     * @throws IOException if the file cannot be opened
     */
    public static java.io.OutputStream open(String file) throws IOException
    {
        return open(file, 167772160, false, 65536);
    }

    /**
     * Create a restore output stream from the given file path with 65536 byte buffers.
     * @param file file path
     * @param deviceToFile true to write through java.io instead of the native unbuffered writes
     * @param fileAttr file flags and attributes used when creating the file
     * @return open output stream
     * @throws IOException if the file cannot be opened
     */
    public static java.io.OutputStream open(String file, int fileAttr, boolean deviceToFile) throws IOException
    {
        return open(file, fileAttr, deviceToFile, 65536);
    }

    /**
     * Create a restore output stream from the given file path with buffered output.
     * @param file file path
     * @param deviceToFile true to write through java.io instead of the native unbuffered writes
     * @param fileAttr file flags and attributes used when creating the file
     * @param bufferSize buffer size
     * @return open output stream
     * @throws IOException if the file cannot be opened
     */
    public static java.io.OutputStream open(String file, int fileAttr, boolean deviceToFile, int bufferSize) throws IOException
    {
        RestoreOutputStream restoreOutputStream = new RestoreOutputStream(file, fileAttr, deviceToFile);
        if (!restoreOutputStream.usesJavaStream())
            return new PlainBufferedStream(restoreOutputStream, bufferSize);
        else
            return new BufferedOutput(restoreOutputStream, bufferSize);
    }

    /**
     * Constructor.
     * 
     * @param file file
     * @param fileAttr file flags and attributes used when creating the file
     * @param deviceToFile true to write through java.io instead of the native unbuffered writes
     * @throws java.io.IOException if the file cannot be opened
     */
    private RestoreOutputStream(String file, int fileAttr, boolean deviceToFile) throws IOException
    {
        path = file;

        // Sector size and drive type are looked up on the absolute path, while createFile below
        // gets the path as given.
        if (nativeUtil != null)
        {
            String osFile = new java.io.File(file).getAbsolutePath();
            int ssize = nativeUtil.getSectorSize(osFile);
            if (ssize > 0)
                sectorSize = ssize;

            // removable drive
            int dtype = nativeUtil.getDriveType(osFile);
            // Writes to removable drives never ask for no-buffering.
            if (dtype == 2)
                deviceToFile = true;

        }

        useJava = deviceToFile || useJavaStreams;
        if (nativeUtil != null)
        {
            nativeUtil.enableRestorePrivilege();
            try
            {
                // FILE_FLAG_NO_BUFFERING
                if (!useJava)
                    fileAttr |= 0x20000000;

                // GENERIC_WRITE, CREATE_ALWAYS
                fileHandle = nativeUtil.createFile(file, 1073741824, 2, fileAttr);
            }
            catch (IOException ex)
            {
                // read-only, hidden or system file: reset to a normal file and retry
                int attr = nativeUtil.getFileAttr(file);
                // The retry happens only when one of these attribute bits is set; otherwise the
                // original createFile error propagates. The retry sets attribute 128 with a null
                // descriptor, then calls openFile.
                if ((attr & (1 + 2 + 4)) != 0)
                {
                    this.fileAttr = attr;
                    nativeUtil.setFileAttrWithSecurityDescriptor(file, null, 128);
                    fileHandle = nativeUtil.openFile(file);
                }
                else
                    throw ex;
            }
            catch (UnsatisfiedLinkError ex)
            {
                // nativeUtil is static, so this switches every later stream in the JVM to
                // FileOutputStream as well.
                nativeUtil = null;
                javaStream = new java.io.FileOutputStream(file);
            }
        }
        else
            javaStream = new java.io.FileOutputStream(file);
    }

    /**
     * Write a single byte to the file.
     * @param b byte
     * @throws IOException if there a problem writing to the file
     */
    public void write(int b) throws IOException
    {
        byte[] buffer = new byte[1];
        buffer[0] = (byte) b;
        write(buffer);
    }

    /**
     * Write a array of bytes to the file.
     * @param b byte array
     * @throws IOException if there a problem writing to the file
     */
    public void write(byte b[]) throws IOException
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
    public void write(byte[] b, int off, int len) throws IOException
    {
        // The route is chosen by nativeUtil, not by useJava.
        if (nativeUtil != null)
            nativeUtil.write(fileHandle, b, off, len);
        else
            javaStream.write(b, off, len);
    }

    /**
     * Write bytes from a direct byte buffer.
     * @param dbuf buffer to write from
     * @param off offset from buffer to write from
     * @param len number of bytes to write
     * @throws IOException if there a problem writing to the file
     */
    public void writeBuffer(java.nio.ByteBuffer dbuf, int off, int len) throws IOException
    {
        // The native path passes sectorSize to WindowsUtil.write. The fallback copies len bytes into a heap
        // array, which leaves dbuf's position at off + len.
        if (nativeUtil != null)
            WindowsUtil.write(fileHandle, dbuf, off, len, sectorSize);
        else
        {
            byte[] b = new byte[len];
            dbuf.position(off);
            dbuf.get(b, 0, len);
            javaStream.write(b, 0, len);
        }
    }

    /**
     * Determine if this stream uses the Java OutputStream versus native.
     * @return true if java.io is used, false otherwise
     */
    public boolean usesJavaStream()
    {
        return useJava;
    }

    /**
     * Get the size of a sector on this stream's device.
     * @return sector size
     */
    public int getSectorSize()
    {
        return sectorSize;
    }

    /**
     * Close this output stream.
     */
    public synchronized void close() throws IOException
    {
        // Repeated close does nothing. closed is set in finally, so it stays set even when closing
        // the handle throws.
        if (closed)
            return;

        try
        {
            if (nativeUtil != null)
            {
                nativeUtil.closeFile(fileHandle);
                if (fileAttr != -1)
                    nativeUtil.setFileAttr(path, fileAttr);
            }
            else
                javaStream.close();
        }
        finally
        {
            closed = true;
        }
    }
}
