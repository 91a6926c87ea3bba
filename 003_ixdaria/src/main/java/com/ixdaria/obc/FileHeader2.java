/*
 * Serializes a parameter list into a fixed-size header block and reads it back, keeping the list
 * itself in the ParameterList superclass. Each block starts with a six-byte id, then the parameter
 * bytes, then 0xff filler up to headerBlockSize, and parse stops at the first 0xff. writeHeader
 * keeps a single block when the parameters fit after the id. Otherwise it writes an all-filler
 * header file tagged 5A plus an extension file tagged 5B that holds the parameters. readHeader
 * checks the id it finds and either parses the block or follows the extension file. Files go
 * through defaultStorage when it is set, else straight to the local file system.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/*
 * A class that represents the bits and bytes that make up a block header.
 * A header that does not fit into one block is split into a header file
 * and a header extension file.
 *
 * For writing a file header an alternative way of using this class is to
 * use the static method 'newPaddedHeader' to create a properly sized file
 * header block, but the caller then has to fill the new block with
 * parameters.
 */
public class FileHeader2 extends ParameterList
{
    /**
     * Id of a header whose parameters fit in the same block; readHeader requires all six bytes to
     * match.
     */
    public static final byte[] HEADER_ID = new byte[] {1,2,3,4,5,6};

    /**
     * Split-header ids: 5A marks the header file and 5B the extension file; readers compare only
     * their first two bytes.
     */
    public static final byte[] HEADER_ID_5A = new byte[] {05,0x0a,0,0,0,0};
    public static final byte[] HEADER_ID_5B = new byte[] {05,0x0b,0,0,0,0};


    /**
     * Length of the id prefix that readHeaderExt reads before parsing the extension file.
     */
    private static final int headerIdLength = HEADER_ID.length;


    /**
     * Total size in bytes of a header block, id included; every block built by writeHeaderFile and
     * getPaddedBytes has exactly this length.
     */
    private int    headerBlockSize;
    private File   headerFile;
    private File   headerExtFile;
    /**
     * Replaced by writeSplitHeader and writeSingleHeader and overwritten by readHeader, but always
     * six bytes long.
     */
    private byte[] headerBytes = new byte[] {1,2,3,4,5,6};

    /**
     * Optional storage; when null, files are read and written directly with java.io classes.
     */
    private BackupFileLister defaultStorage;

    
    public FileHeader2(File h, File he, int size, BackupFileLister d)
    {
        headerFile      = h;
        headerExtFile   = he;
        headerBlockSize = size;
        defaultStorage  = d;
    }


    /**
     * Returns a block holding HEADER_ID followed by 0xff, so parse sees an empty list until the
     * caller writes parameters from byte 6 on; blockSize must be at least 6 or arraycopy throws.
     */
    public static final byte[] newPaddedHeader(int blockSize)
    {
        byte[] block = new byte[blockSize];

        System.arraycopy(HEADER_ID, 0, block, 0, HEADER_ID.length);

        for (int i=HEADER_ID.length; i<block.length; i++)
        {
            block[i] = (byte) 0xff;
        }

        return block;
    }


    /**
     * Fills the part of a block after the current id with 0xff; with a 512-byte block and a
     * six-byte id that is 506 bytes, which writeSplitHeader writes as the header file's whole
     * payload.
     */
    private byte[] createPadding()
    {
        byte[] padding = new byte[headerBlockSize - headerBytes.length];

        for (int i=0; i<padding.length; i++)
        {
            padding[i] = (byte) 0xff;
        }

        return padding;
    }


    @Override
    public void parse(byte[] headerBytes)
    throws
        BackupException
    {
        parse(headerBytes, 0);
    }


    @Override
    public void parse(byte[] headerBytes, int offset)
    throws
        BackupException
    {
        Parameter param;

        // Clears the current list first, so a parse replaces parameters rather than merging with
        // them.
        clear();

        // Reads parameters back to back until the array ends or a 0xff byte sits where the next
        // parameter would start; a parameter whose serialized form began with 0xff would therefore
        // end the list.
        while (headerBytes.length > offset)
        {
            if (headerBytes[offset] == (byte) 0xff)      // we reached the end of the param list (padding, it would appear)
            {
                break;
            }

            param = (Parameter) Parameter.parse(headerBytes, offset);

            // Advances by the parameter's own serialized length so the next parse starts right
            // after it.
            offset += param.serializedLength();
            add(param);
        }
    }


    public void writeHeader(boolean rw, DataOutput raf)
    throws
        IOException
    {
        // Uses super.getBytes for the raw parameter bytes, since this class's getBytes returns the
        // padded block. Example: with a 512-byte block up to 506 parameter bytes stay in one
        // block, and 507 or more trigger the split.
        byte[] paramBytes = super.getBytes();

        if (paramBytes.length > (headerBlockSize - headerBytes.length))      // too large for one block, so split into header and extension
        {
            set("TYPE", "ATT");
            // TYPE=ATT is added first, so the list is serialized again to include it; reusing
            // paramBytes would leave it out.
            writeSplitHeader(super.getBytes(), rw, raf);
        }
        else
        {
            writeSingleHeader(paramBytes, rw, raf);
        }
    }


    /**
     * headerBytes is the field both writers put at the start of their file, so it must be 5A
     * before the header file is written and 5B before the extension; it stays 5B afterwards.
     */
    private void writeSplitHeader(byte[] params, boolean rw, DataOutput raf)
    throws
        IOException
    {
        headerBytes = HEADER_ID_5A.clone();

        writeHeaderFile(createPadding(), headerFile, rw, raf);

        headerBytes = HEADER_ID_5B.clone();

        writeHeaderExt(params, headerExtFile, rw);
    }


    private void writeSingleHeader(byte[] params, boolean rw, DataOutput raf)
    throws
        IOException
    {
        // Cloned so that a later readHeader, which reads into headerBytes, cannot change the
        // shared constant.
        headerBytes = HEADER_ID.clone();
        writeHeaderFile(params, headerFile, rw, raf);
    }


    /*
     * Writing out a header is not quite a reversal of reading one, given the
     * possible splitting into 2 files depending on the size of the header.
     */
    private void writeHeaderFile(byte[] header, File headerFile, boolean rw, DataOutput raf)
    throws
        IOException
    {
        // Writes one block made of headerBytes, header and 0xff filler, so header.length plus six
        // must not exceed headerBlockSize. Parent directories are created and a read-only file is
        // made writable before any write.
        File parent = headerFile.getAbsoluteFile().getParentFile();
        if (null != parent)                                  // should *never* be null
        {
            if (!FileUtil.exists(parent))
            {
                FileUtil.createDirs(parent);
            }
        }

        boolean exists = FileUtil.exists(headerFile);

        if (exists)
        {
            if (FileUtil.isReadOnly(headerFile))
            {
                FileUtil.makeWritable(headerFile);
            }
        }

        // With no caller stream, or when rewriting a non-empty existing file in rw mode, the file
        // is opened here and the block is written at offset 0 instead of at the caller's position.
        if (raf == null || (rw && exists && headerFile.length() > 0)) // if append mode, need to seek to 0
        {
            if (defaultStorage == null)
            {
                // RandomAccessFile in rw mode does not truncate, so bytes after the first block
                // are kept.
                RandomAccessFile rfw = new RandomAccessFile(headerFile, "rw");

                try
                {
                    rfw.seek(0);
                    byte[] headerBlock = new byte[headerBlockSize];
                    System.arraycopy(headerBytes, 0, headerBlock, 0, headerBytes.length);
                    System.arraycopy(header, 0, headerBlock, headerBytes.length, header.length);

                    for ( int i = header.length + headerBytes.length; i < headerBlock.length; i++ )
                    {
                        headerBlock[i] = (byte) 0xff;
                    }

                    rfw.write(headerBlock);
                }
                finally
                {
                    rfw.close();
                }

                return;
            }

            // With storage set, the same block is written through the storage's random access
            // file, passing the rw flag on.
            BufferedRandomAccessFile braf = defaultStorage.openRandomAccessFile(headerFile.getPath(), "rw", rw, false);

            try
            {
                braf.seekTo(0L);
                byte[] headerBlock = new byte[headerBlockSize];
                System.arraycopy(headerBytes, 0, headerBlock, 0, headerBytes.length);
                System.arraycopy(header, 0, headerBlock, headerBytes.length, header.length);

                for ( int i = header.length + headerBytes.length; i < headerBlock.length; i++ )
                {
                    headerBlock[i] = (byte) 0xff;
                }

                braf.write(headerBlock);
            }
            finally
            {
                braf.closeFile();
            }

            return;
        }

        // We are in replace mode so don't care even if there is a header file already.
        byte[] headerBlock = new byte[headerBlockSize];
        // The block goes to raf at its current position, so any seeking is left to the caller.
        System.arraycopy(headerBytes, 0, headerBlock, 0, headerBytes.length);
        System.arraycopy(header, 0, headerBlock, headerBytes.length, header.length);

        for ( int i = header.length + headerBytes.length; i < headerBlock.length; i++ )
        {
            headerBlock[i] = (byte) 0xff;
        }

        raf.write(headerBlock);
    }


    /**
     * Writes headerBytes, all the properties, then 0xff filler only when they come to less than
     * one block, so the extension file is at least headerBlockSize long and grows past it for
     * large lists; for example, 600 property bytes with a 512-byte block give a 606-byte file with
     * no filler.
     */
    private void writeHeaderExt(byte[] properties, File headerExtFile, boolean rw)
    throws
        IOException
    {
        if (defaultStorage == null)
        {
            File parent = headerExtFile.getAbsoluteFile().getParentFile();
            if (null != parent)                                  // should *never* be null
            {
                if (!FileUtil.exists(parent))
                {
                    FileUtil.createDirs(parent);
                }
            }
    
            if (FileUtil.exists(headerExtFile))
            {
                if (FileUtil.isReadOnly(headerExtFile))
                {
                    FileUtil.makeWritable(headerExtFile);
                }
            }
    
            // FileOutputStream truncates an existing file, so no stale bytes remain after a
            // shorter rewrite.
            OutputStream bos = new BufferedOutput(new FileOutputStream(headerExtFile), 2048);
    
            try
            {
                bos.write(headerBytes);
                bos.write(properties);
    
                if (properties.length + headerBytes.length < headerBlockSize)
                {
                    byte[] filler = new byte[headerBlockSize - headerBytes.length - properties.length];
    
                    for (int i=0; i<filler.length; i++)
                    {
                        filler[i] = (byte) 0xff;
                    }
    
                    bos.write(filler);
                }
            }
            finally
            {
                bos.close();
            }

            return;
        }

        String headerExtFilePath = headerExtFile.getPath();

        File parent = headerExtFile.getParentFile();
        if ( parent != null )
        {
            if ( !defaultStorage.dirExists( parent.getPath() ) )
            {
                defaultStorage.makeDirs( parent.getPath() );
            }
        }

        // On the storage path any existing extension file is deleted before a new output stream is
        // opened for it.
        if ( defaultStorage.exists( headerExtFilePath) )
        {
            defaultStorage.delete( headerExtFilePath );
        }

        OutputStream fos = defaultStorage.openOutputStream( headerExtFilePath, false, rw, "FileHeader.writeExt" );

        try
        {
            fos.write(headerBytes);
            fos.write(properties);

            if (properties.length + headerBytes.length < headerBlockSize)
            {
                byte[] filler = new byte[headerBlockSize - headerBytes.length - properties.length];

                for (int i=0; i<filler.length; i++)
                {
                    filler[i] = (byte) 0xff;
                }

                fos.write(filler);
            }
        }
        finally
        {
            fos.close();
        }
    }


    /**
     * Reads the six id bytes into headerBytes and dispatches on them; a file shorter than six
     * bytes fails in readFully with a BackupException.
     */
    public void readHeader()
    throws
        IOException
    {
        InputStream bis;

        if (defaultStorage != null)
        {
            bis = defaultStorage.openInputStream(headerFile.getPath(), 11);
        }
        else
        {
            bis = new BufferedInputStream(new FileInputStream(headerFile), 2048);
        }

        try
        {
            readFully(bis, headerBytes);

            // Only an exact HEADER_ID match reads the remaining headerBlockSize minus six bytes
            // and parses them as the parameter list.
            if (Arrays.equals(HEADER_ID, headerBytes))
            {
                byte[] params = new byte[headerBlockSize - headerBytes.length];

                readFully(bis, params);
                parse(params);
            }
            else if ( HEADER_ID_5A[0] == headerBytes[0] && HEADER_ID_5A[1] == headerBytes[1] )
            {
                // A 5A header file carries no parameters, so the list comes from the extension
                // file.
                readHeaderExt();
            }
            else if ( HEADER_ID_5B[0] == headerBytes[0] && HEADER_ID_5B[1] == headerBytes[1] )
            {
                // A 5B id here means the header file holds extension content, reported with its
                // own exception type.
                String errMsg = "Found HEADER_ID_5B for file '" + headerFile.toString() + "'";
                throw new FileHeaderExpt(errMsg);
            }
            else
            {
                String errMsg = "Incorrect file header '" + headerFile.toString() + "'";
                throw new FileHeaderException(errMsg);
            }
        }
        finally
        {
            bis.close();
        }
    }


    private void readHeaderExt()
    throws
        IOException
    {
        byte[] b = new byte[headerIdLength];
        InputStream bis;

        if ( defaultStorage != null )
        {
            bis = defaultStorage.openInputStream( headerExtFile.getPath(), 13 );
        }
        else
        {
            bis = new BufferedInputStream( new FileInputStream( headerExtFile ), 8192);
        }

        try
        {
            readFully(bis, b);

            // The extension must start with 5B, checked on the first two bytes only; the other
            // four id bytes are read and skipped.
            if ( HEADER_ID_5B[0] != b[0] || HEADER_ID_5B[1] != b[1] )
            {
                String errMsg = "[FileHander.readHeaderExt] Cannot find HEADER_ID_5B for '" + headerExtFile.toString() + "'";
                throw new FileHeaderException(errMsg);
            }

            // The rest of the stream, of any length, is parsed by the inherited stream overload.
            parse(bis);
        }
        finally
        {
            bis.close();
        }
    }


    @Override
    public byte[] getBytes()
    {
        return getPaddedBytes();
    }


    /**
     * Always prefixes HEADER_ID whatever headerBytes holds, then the parameters, then 0xff up to
     * headerBlockSize; parameters longer than headerBlockSize minus six make arraycopy throw, so
     * this suits only lists that writeHeader would keep in one block.
     */
    public byte[] getPaddedBytes( )
    {
        byte[] pBytes = super.getBytes();
        byte[] block = new byte[headerBlockSize];

        System.arraycopy(HEADER_ID,     0, block, 0,               HEADER_ID.length);
        System.arraycopy(pBytes, 0, block, HEADER_ID.length, pBytes.length);

        for (int i=HEADER_ID.length+pBytes.length; i<block.length; i++)
        {
            block[i] = (byte) 0xff;
        }
        return block;
    }


    /**
     * Loops because InputStream.read may return fewer bytes than asked; end of stream before the
     * array is full is reported as block corruption.
     */
    private static void readFully(InputStream bis, byte[] b)
    throws
        IOException
    {
        int bytesRead = 0;

        do
        {
           int n = bis.read(b, bytesRead, b.length - bytesRead);

           if (n == -1)
           {
                throw new BackupException("Block Corruption");
           }

           bytesRead += n;
        }
        while (bytesRead != b.length);
    }
}
