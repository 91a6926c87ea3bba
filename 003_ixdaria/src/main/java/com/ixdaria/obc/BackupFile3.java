/*
 * Extends the base backup-file record with eleven more fields: local and full paths, compressed,
 * deleted, encrypted and hidden flags, two root keys, a change type, and the paths of a checksum
 * file and a temporary copy. write and parseBytes extend the superclass byte format. Each one
 * delegates to the superclass first, then handles these fields in one fixed order and returns the
 * next free index. getBytesSize reuses write to measure a record. The copy constructor, copyFrom
 * and clone all duplicate the same field set, and static helpers classify byte type codes.
 */
package com.ixdaria.obc;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import com.ixdaria.afc.util.ByteUtil;
import com.ixdaria.afc.util.StringUtil;

public class BackupFile3 extends BackupFile
{

	private String filePath = "";

	/**
	 * Set only by crc32Of, by copying and by parseBytes; getFileExtension turns it into a File and
	 * returns null while it is empty.
	 */
	private String fullPath = "";

	private boolean compressed = false;

	private String rootKey = "ROOT_KEY";

	private String secondaryRootKey = "ROOT_KEY";

	private boolean deleted = false;

	private FileChangeType changeType = FileChangeType.UNKNOWN;
	
	private boolean encrypted = false;
	
	private boolean hidden = false;

	/** The local checksum file of the file, for making its delta. */
	private String checksumPath = "";

	/** The temporary copy of the file that is uploaded in its place. */
	private String tempFilePath = "";

	public BackupFile3()
	{
	}
	
	/**
	 * Copies only the superclass fields, so every field declared here keeps its default. Overload
	 * resolution picks this constructor whenever the argument's static type is BackupFile, even if
	 * the object is a BackupFile3.
	 */
	public BackupFile3( BackupFile oBF )
	{
		super( oBF );
	}

	public BackupFile3( String type,
						String backupJob,
						String path,
						String lastModified,
						long checkSum,
						String crypto,
						boolean completed,
						String fileName,
						long fileSize,
						long originalFileSize,
						String backupOnJob,
						int noOfDeltaMade,
						int deltaBlockSize,
						String fullBackupJob,
						String emailId,
						String emailFrom,
						String emailTo,
						String emailSubject,
						String emailReceivedDate,
						String emailSentDate,
						String filePermission,
						String extType,
						String actualOrgFileSize,
						String encryptKey,
						String displayName,
						String filePath
						)
	{
		// The superclass receives null first, then the current time and fixed values after
		// encryptKey. Of this class's fields only filePath is set; the rest keep their defaults.
		super( null,
			   type,
			   backupJob,
			   path,
			   lastModified,
			   checkSum,
			   crypto,
			   completed,
			   fileName,
			   fileSize,
			   originalFileSize,
			   backupOnJob,
			   noOfDeltaMade,
			   deltaBlockSize,
			   fullBackupJob,
			   emailId,
			   emailFrom,
			   emailTo,
			   emailSubject,
			   emailReceivedDate,
			   emailSentDate,
			   filePermission,
			   extType,
			   actualOrgFileSize,
			   encryptKey,
			   System.currentTimeMillis(),
			   0L,
			   -1L,
			   false,
			   -1L,
			   displayName
			   );
		this.filePath = filePath;
	}

	/**
	 * Copies all eleven fields declared here after the superclass ones; keep this list in step
	 * with copyFrom, write and parseBytes when adding a field.
	 */
	public BackupFile3( BackupFile3 oBF )
	{
		super( oBF );
		this.filePath = oBF.filePath;
		this.fullPath = oBF.fullPath;
		this.compressed = oBF.compressed;
		this.rootKey = oBF.rootKey;
		this.secondaryRootKey = oBF.secondaryRootKey;
		this.deleted = oBF.deleted;
		this.changeType = oBF.changeType;
		this.encrypted = oBF.encrypted;
		this.hidden = oBF.hidden;
		this.checksumPath = oBF.checksumPath;
		this.tempFilePath = oBF.tempFilePath;
	}
	
	public void crc32Of( String fileFullPath )
	{
		fullPath = fileFullPath;
	}

	public File getFileExtension()
	{
		if( fullPath == null || "".equals( fullPath ) )
		{
			return null;
		}

		return new File( fullPath );
	}

	public int getBytesSize()
	{
		// Runs write against a null buffer from offset 0 with no length limit, so the returned end
		// index equals the serialized size. This relies on the superclass and the util writers
		// only counting when the buffer is null.
		return write( null, 0, Integer.MAX_VALUE );
	}

	/**
	 * The order of the calls below is the stored layout. It must match parseBytes field for field,
	 * or every later field is read from the wrong bytes.
	 */
	public int write( byte[] data, int offset, int length )
	{
		int currentIdx = offset;
		try
		{
			currentIdx = super.write( data, offset, length );

			//filePath String
			currentIdx = StringUtil.writeString( filePath, "UTF8", data, currentIdx, true );
			currentIdx = StringUtil.writeString( fullPath, "UTF8", data, currentIdx, true );

			//compressed boolean
			currentIdx = ByteUtil.writeBoolean( compressed, data, currentIdx );

			//rootKey
			currentIdx = StringUtil.writeString( rootKey, "UTF8", data, currentIdx, true );

			//secondaryRootKey
			currentIdx = StringUtil.writeString( secondaryRootKey, "UTF8", data, currentIdx, true );

			//deleted
			currentIdx = ByteUtil.writeBoolean( deleted, data, currentIdx );

			//changeType
			currentIdx = ByteUtil.writeByte( ( byte ) changeType.ordinal(), data, currentIdx );
			
			//encrypted
			currentIdx = ByteUtil.writeBoolean( encrypted, data, currentIdx );

			//hidden
			currentIdx = ByteUtil.writeBoolean( hidden, data, currentIdx );

			currentIdx = StringUtil.writeString( checksumPath, "UTF8", data, currentIdx, true );
			currentIdx = StringUtil.writeString( tempFilePath, "UTF8", data, currentIdx, true );
			
		}
		catch( UnsupportedEncodingException ex )
		{
			DbException dbEx = new DbException( "[BackupFile.write] Unexpected UnsupportedEncodingException" );
			dbEx.initCause( ex );
			throw dbEx;
		}

		return currentIdx;
	}

	public int parseBytes( byte[] data, int offset, int length )
	{
		StringBuffer strBuf = new StringBuffer( 1024 );
		int currentIdx = offset;
		try
		{
			currentIdx = super.parseBytes( data, currentIdx, length );
			currentIdx = StringUtil.readString( data, currentIdx, true, "UTF8", strBuf );
			this.filePath = strBuf.toString();

			currentIdx = StringUtil.readString( data, currentIdx, true, "UTF8", strBuf );
			this.fullPath = strBuf.toString();

			// Each boolean, and the change type below, is read as exactly one byte, so the index
			// is advanced by hand; write must spend one byte on each of them.
			this.compressed = ByteUtil.readBoolean( data, currentIdx++ );

			currentIdx = StringUtil.readString( data, currentIdx, true, "UTF8", strBuf );
			this.rootKey = strBuf.toString();

			currentIdx = StringUtil.readString( data, currentIdx, true, "UTF8", strBuf );
			this.secondaryRootKey = strBuf.toString();

			this.deleted = ByteUtil.readBoolean( data, currentIdx++ );

			// The raw byte indexes VALUES directly: a stored 3 gives UPDATE_FILE. A negative byte
			// or one above 16 throws ArrayIndexOutOfBoundsException, which the catch below wraps.
			this.changeType = FileChangeType.VALUES[ data[ currentIdx++ ] ];
			
			this.encrypted = ByteUtil.readBoolean( data, currentIdx++ );
			
			this.hidden = ByteUtil.readBoolean( data, currentIdx++ );

			currentIdx = StringUtil.readString( data, currentIdx, true, "UTF8", strBuf );
			this.checksumPath = strBuf.toString();

			currentIdx = StringUtil.readString( data, currentIdx, true, "UTF8", strBuf );
			this.tempFilePath = strBuf.toString();

			// The bound is checked only after every field is read: with offset 10 and length 50,
			// ending at index 65 throws because 65 > 60. Reads past the array's end throw earlier
			// and are wrapped by the same catch.
			if( currentIdx > length + offset )
			{
				throw new DbException( "[BackupFile.parse] iIdx=" + currentIdx + " > iLength+iOffset=" + ( length + offset ) );
			}

		}
		catch( Exception ex )
		{
			// This catch takes every exception, including the DbException thrown just above, so
			// that message arrives nested inside this one's Error text.
			DbException dbEx = new DbException( "[BackupFile.parse] Error='" + ex.getMessage() + "'" );
			dbEx.initCause( ex );
			throw dbEx;
		}

		return currentIdx;
	}

	public Object clone()
	{
		try {
			return new BackupFile3( this );
		} catch( RuntimeException ex ) {
			RuntimeException rEx = new RuntimeException( "[BackupFile.clone][IOException] Error='" + ex.getMessage() + "'" );
			rEx.initCause( ex );  
			throw rEx;
		}
	}
	
	public File getFile()
	{
		return new File( filePath );
	}

	public void setChecksumPath( String path )
	{
		// Null is stored as the empty string, which getChecksumFile treats as unset:
		// setChecksumPath(null) makes getChecksumFile() return null.
		checksumPath = path == null ? "" : path;
	}

	/** The local checksum file, or null when none was set. */
	public File getChecksumFile()
	{
		return "".equals( checksumPath ) ? null : new File( checksumPath );
	}

	public void setTempFilePath( String path )
	{
		tempFilePath = path == null ? "" : path;
	}

	/** The temporary copy to upload, or null when none was set. */
	public File getTempFile()
	{
		return "".equals( tempFilePath ) ? null : new File( tempFilePath );
	}

	public String getFilePath()
	{
		return filePath;
	}
	
	public void setFile( File oFile )
	{
		encodeBackupJob( oFile.getAbsolutePath() );
	}
	
	public void encodeBackupJob( String sFilePath )
	{
		this.filePath = sFilePath;
	}
	
	public void getOriginalType()
	{
		// Sets the flag read by isDeleted2; only copyFrom, the copy constructor and parseBytes can
		// set it back to false.
		this.deleted = true;
	}
	
	public boolean isDeleted2()
	{
		return this.deleted;
	}
	
	public String toString()
	{
		return "[BackupFileLocal] " + getFullPath() + " Type=" + getType() + " FileSystemObjectType=" + getFileSystemObjectType();
	}

	public void setCompressed(boolean b) 
	{
		compressed = b;
	}

	/**
	 * @return Returns the changeType.
	 */
	public FileChangeType getChangeType()
	{
		return changeType;
	}
	/**
	 * @param changeType The changeType to set.
	 */
	public void setChangeType( FileChangeType changeType )
	{
		this.changeType = changeType;
	}
	
	public void copyFrom( BackupFile3 oBF )
	{
		super.copy( oBF );
		this.filePath = oBF.filePath;
		this.fullPath = oBF.fullPath;
		this.compressed = oBF.compressed;
		this.rootKey = oBF.rootKey;
		this.secondaryRootKey = oBF.secondaryRootKey;
		this.deleted = oBF.deleted;
		this.changeType = oBF.changeType;
		this.encrypted = oBF.encrypted;
		this.hidden = oBF.hidden;
		this.checksumPath = oBF.checksumPath;
		this.tempFilePath = oBF.tempFilePath;
	}

	public boolean isEncrypted()
	{
		return encrypted;
	}

	public static boolean isDirectoryType( byte type )
	{
		return 19 == type;
	}

	/** For VMware sets, which carry no file system object type: the entry's own type is a directory. */
	public boolean isVmDirectory()
	{
		return isDir();
	}
	
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}	

	/** Links, junctions and other file system objects: every type but none (0, 2, -1) and directory (19). */
	public static boolean isSpecialFileType( byte type )
	{
		// Every code accepted by isFileTypeCode lies outside 0, 2, -1 and 19, so each of them also
		// counts as special here.
		return type != 0 && type != 2 && type != -1 && !isDirectoryType( type );
	}

	/** The file is sent whole: its next upload is a full backup, not a delta. */
	public void markForFullBackup()
	{
		setType( "F" );
	}

	public static boolean isFileTypeCode( byte type )
	{
		return 17 == type || 18 == type || 50 == type || 33 == type || 16 == type || 49 == type || 34 == type;
	}
	
}
