/*
 * Holds one file entry of a backup request as named parameters, and buffers the file's data as a
 * list of copied byte chunks rather than one array. Callers fill the parameters through a
 * constructor and the setters and feed data through appendChunk. The entry is then either streamed
 * with write, where the chunks take the place of the DATA parameter, or flattened with getBytes.
 * size, the tagged write and calcTagLength all add the chunk bytes to the parameter length. clear
 * empties both the chunks and the inherited parameters.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.afc.util.ByteUtil;
import com.ixdaria.obc.Parameter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;

public class FieldLengthParamList
    extends com.ixdaria.obc.FieldLengthParamList
{
    /**
     * Copies of the appended data in append order; getBytes and write emit them in this order.
     */
    private Vector chunks = new Vector( 32);

    /**
     * Running byte count of the chunks, used by size and getBytes instead of summing the arrays.
     */
    private int chunkTotal = 0;

    private String eventName = "";

    private long totalReadSize = 0; // source bytes read into this request, kept for delta block sizing

    public FieldLengthParamList( String name, String backupJob, long lastModified, String clientVersion, String type, String other, int currentFileCount, int totalFileCount, long uploadedFileSize, long totalFileSize)
    {
        super();

        set( "FILE_NAME", name);
        set( "BACKUP_JOB", backupJob);
        set( "LAST_MODIFIED", Long.toString( lastModified));
        set( "CLIENT_VERSION", clientVersion);
        set( "TYPE", type);
        set( "OTHER", other);

        set( "CURRENT_FILE_COUNT", Integer.toString( currentFileCount));
        set( "TOTAL_FILE_COUNT", Integer.toString( totalFileCount));
        set( "UPLOADED_FILE_SIZE", uploadedFileSize);
        set( "TOTAL_FILE_SIZE", totalFileSize);
    }

    /**
     * This constructor sets FROM_FILE, so write sends any DATA of such an entry as stored rather
     * than as chunks.
     */
    public FieldLengthParamList( String backupJob, String fromBjob, String fromFile, String toBjob, String toFile, String fpmit, String etype, String clientVersion, int currentFileCount, int totalFileCount, long uploadedFileSize, long totalFileSize)
    {
        super();

        set( "BACKUP_JOB", backupJob);

        set( "FROM_BJOB", fromBjob);
        set( "FROM_FILE", fromFile);
        set( "TO_BJOB", toBjob);
        set( "TO_FILE", toFile);

        set( "CLIENT_VERSION", clientVersion);
        // FPMIT and ETYPE are added only when given, so a null leaves the parameter out of the
        // entry.
        if( fpmit != null)
        {
            set( "FPMIT", fpmit);
        }
        if( etype != null)
        {
            set( "ETYPE", etype);
        }

        set( "CURRENT_FILE_COUNT", Integer.toString( currentFileCount));
        set( "TOTAL_FILE_COUNT", Integer.toString( totalFileCount));
        set( "UPLOADED_FILE_SIZE", uploadedFileSize);
        set( "TOTAL_FILE_SIZE", totalFileSize);
    }

    /**
     * Only this constructor sets DATA, to the placeholder "0", and sets CHECKSUM to -1 until
     * setChecksum replaces it.
     */
    public FieldLengthParamList( String name, String backupJob, long lastModified, String cryptoType, String clientVersion, long seq, long osize, String type, int dbSize, String parentBackupJob, String messageId, String fromAddress, String toAddress, String mreceiveddate, String msentdate, String msubject,
        String fpmit, String etype, long aosize, String eventName, byte fileSystemObjectType, String fileSystemObjectTargetPath, String fileSystemObjectTargetCanonicalPath, byte fileSystemObjectTargetType, int currentFileCount, int totalFileCount, long uploadedFileSize,
        long totalFileSize, String edn )
    {
        super();

        set( "FILE_NAME", name);
        set( "BACKUP_JOB", backupJob);
        set( "LAST_MODIFIED", Long.toString( lastModified));
        set( "CHECKSUM", -1L); // No ASP
        set( "SEQ", seq);
        set( "OSIZE", osize);
        set( "CRYPTO", cryptoType);
        set( "CLIENT_VERSION", clientVersion);
        set( "DATA", "0");
        set( "TYPE", type);
        set( "DBSIZE", Integer.toString( dbSize));
        set( "P_BJOB", parentBackupJob);

        set( "MID", messageId);
        set( "MFROM", fromAddress);
        set( "MTO", toAddress);
        set( "MSUB", msubject);
        set( "MRDATE", mreceiveddate);
        set( "MSDATE", msentdate);

        set( "FPMIT", fpmit);
        set( "ETYPE", etype);
        set( "AOSIZE", aosize);

        set( "FILE_SYSTEM_OBJECT_TYPE", Byte.toString( fileSystemObjectType));
        set( "FILE_SYSTEM_OBJECT_TARGET_PATH", fileSystemObjectTargetPath);
        set( "FILE_SYSTEM_OBJECT_TARGET_CANONICAL_PATH", fileSystemObjectTargetCanonicalPath);
        set( "FILE_SYSTEM_OBJECT_TARGET_TYPE", Byte.toString( fileSystemObjectTargetType));

        this.eventName = eventName;

        set( "CURRENT_FILE_COUNT", Integer.toString( currentFileCount));
        set( "TOTAL_FILE_COUNT", Integer.toString( totalFileCount));
        set( "UPLOADED_FILE_SIZE", uploadedFileSize);
        set( "TOTAL_FILE_SIZE", totalFileSize);
        
        set( "EDN", edn);
    }

    public FieldLengthParamList( String bjob, String fpmit, String type, String fname, long flm, String etype, long aosize, int currentFileCount, int totalFileCount, long uploadedFileSize, long totalFileSize)
    {
        super();
        set( "FILE_NAME", fname);
        set( "BACKUP_JOB", bjob);
        set( "TYPE", type);

        set( "FPMIT", fpmit);
        set( "ETYPE", etype);
        set( "AOSIZE", aosize);

        set( "LAST_MODIFIED", Long.toString( flm));

        set( "CURRENT_FILE_COUNT", Integer.toString( currentFileCount));
        set( "TOTAL_FILE_COUNT", Integer.toString( totalFileCount));
        set( "UPLOADED_FILE_SIZE", uploadedFileSize);
        set( "TOTAL_FILE_SIZE", totalFileSize);
    }

    public FieldLengthParamList( String bjob, String type, String fname, long flm, String etype, long aosize, int currentFileCount, int totalFileCount, long uploadedFileSize, long totalFileSize)
    {
        super();
        set( "FILE_NAME", fname);
        set( "BACKUP_JOB", bjob);
        set( "TYPE", type);
        set( "ETYPE", etype);
        set( "AOSIZE", aosize);
        set( "LAST_MODIFIED", Long.toString( flm));

        set( "CURRENT_FILE_COUNT", Integer.toString( currentFileCount));
        set( "TOTAL_FILE_COUNT", Integer.toString( totalFileCount));
        set( "UPLOADED_FILE_SIZE", uploadedFileSize);
        set( "TOTAL_FILE_SIZE", totalFileSize);
    }

    public void setChecksum( long checksum)
    {
        set( "CHECKSUM", checksum);
    }
    
    public void setEdn( String edn)
    {        
        set( "EDN", edn);
    }

    public void setFpmit( String fpmit)
    {
        set( "FPMIT", fpmit);
    }

    public long getSeq()
    {
        return getLong( "SEQ");
    }

    public long getSequence()
    {
        return getSeq();
    }

    /**
     * Accumulate a copy of the data into the local storage.
     * 
     * @param buffer
     *            The buffer that contains the actual data
     * @param off
     *            The first byte of the data block in the buffer
     * @param len
     *            The length of the data block
     */
    public void appendChunk( byte buffer[], int off, int len)
    {
        // A null buffer or a zero length adds nothing, so no empty chunk enters the list.
        if( buffer == null)
            return;

        if( len == 0)
            return;

        // The bytes are copied, so the caller may refill its read buffer as soon as this returns.
        byte data[] = new byte[len];
        System.arraycopy( buffer, off, data, 0, len);

        chunks.add( data); // Accumulate data

        // arraycopy above has already thrown if off + len passes the buffer end, so this adds len.
        // For example, off 0 and len 4096 in an 8192-byte buffer adds 4096.
        chunkTotal += ( buffer.length - off) < len ? ( buffer.length - off) : len;
    }

    public void setTotalReadSize( long totalReadSize)
    {
        this.totalReadSize = totalReadSize;
    }

    public void setCsize( long csize)
    {
        set( "CSIZE", csize);
    }

    public int write( OutputStream os)
        throws IOException
    {
        os.write( beginMarkerBytes);
        int nWrote = beginMarkerBytes.length;

        for( Iterator i = entries.iterator(); i.hasNext();)
        {
            Parameter param = ( Parameter) i.next();
            if( param != null)
            {

                // The DATA parameter is replaced by the buffered chunks, written as parts under
                // the same name, unless the entry has FROM_FILE.
                if( "DATA".equals( param.getName()) && ( getString( "FROM_FILE") == null))
                {
                    nWrote += Parameter.writeNameAndParts( os, "DATA", chunks);
                }
                else
                {
                    nWrote += param.writeTo( os);
                }
            }
        }
        os.write( endMarkerBytes);
        nWrote += endMarkerBytes.length;

        return nWrote;
    }

    public int write( String sFileTagIdx, OutputStream os)
        throws IOException
    {
        // A null tag becomes an IOException before any byte is written.
        if( sFileTagIdx == null) throw new IOException( "[FieldLengthParamList.write] sFileTagIdx is null");

        // The frame is 'P', a 4-byte tag length, the UTF-8 tag, a 4-byte body length taken from
        // size(), the body, and a closing 'P'.
        os.write( 80); // P

        byte tag[] = sFileTagIdx.getBytes( "UTF8");
        int tagLen = tag.length;

        os.write( ByteUtil.intToBytes( tagLen)); // magic length
        os.write( tag); // magic tag
        int fsize = size();

        os.write( ByteUtil.intToBytes( fsize)); // block length

        write( os);

        os.write( 80); // P
        // The total comes from size() rather than from write's return value. For example, a 2-byte
        // tag and a 100-byte body give 1+4+2+4+100+1 = 112.
        return 1 + 4 + tagLen + 4 + fsize + 1;
    }

    public byte[] getBytes()
    {
        // With no DATA there is nothing to splice, so the inherited serialization is used as is.
        if( getString( "DATA") == null) return super.getBytes();

        // Joins the chunks in order into one array of chunkTotal bytes and stores it as DATA
        // before the inherited serialization runs; the chunk list is kept.
        byte dataBytes[] = new byte[chunkTotal];

        int startIndex = 0;
        for( int i = 0; i < chunks.size(); i++)
        {
            byte anotherChunk[] = ( byte[]) chunks.elementAt( i);
            System.arraycopy( anotherChunk, 0, dataBytes, startIndex, anotherChunk.length);
            startIndex += anotherChunk.length;
        }

        set( "DATA", dataBytes);
        return super.getBytes();
    }

    public int size()
    {
        // The -1 removes the single "0" placeholder byte and the chunk bytes are added in. For
        // example, super.size() of 200 with 4096 chunk bytes gives 4295.
        if( getString( "DATA") != null)
            return super.size() - 1 + chunkTotal;
        else
            return super.size();
    }

    public int calcTagLength( String s)
    {
        byte bytes[];
        try
        {
            // Measures the tag as the tagged write does, falling back to the platform charset only
            // if UTF8 is unsupported, and returns the same framed length.
            bytes = s.getBytes( "UTF8");
        }
        catch( UnsupportedEncodingException use)
        {
            bytes = s.getBytes();
        }
        return 1 + 4 + bytes.length + 4 + size() + 1;
    }

    public void clear(){
        // Chunks and their count are reset with the inherited parameters, so a reused entry
        // neither resends old data nor miscounts size.
        chunks.clear();
        chunkTotal = 0;
        super.clear();
    }

    public String getFileName()
    {
        return getString( "FILE_NAME");
    }
}
