package com.ixdaria.afc.bfs;

/**
 * A file in a backup, as the cloud restore layer sees it: the client's backup file record, with
 * the mail fields that Exchange items also carry (copy recipients, item class).
 */
public class BackupFile extends com.ixdaria.obc.BackupFile implements BackupFileObject
{
	private String exMailCCs = "";

	private String exMailClass = "";

	private String storageId = "";

	private String dataFilePath = "";

	private long dataFileSize = 0;

	private int blockSeq = 0;

	private boolean delta = false;

	private int fileVersion = 0;

	private String fileChecksum = "";

	private String indexKey = "";

	private long fileID = -1;

	private boolean sharedBlock = false;

	private boolean supportDedupe = false;

	private Long blockID = null;

	public BackupFile()
	{
		super();
	}

	public BackupFile(com.ixdaria.obc.BackupFile f)
	{
		super(f);
		if (f instanceof BackupFile)
		{
			BackupFile b = (BackupFile) f;
			setDataLocation(b.storageId, b.dataFilePath, b.dataFileSize, b.blockSeq, b.delta, b.fileVersion, b.fileChecksum);
			setIndexEntry(b.indexKey, b.fileID, b.sharedBlock, b.supportDedupe);
			blockID = b.blockID;
		}
	}

	/**
	 * Sets where the entry's data lies in the destination.
	 */
	public void setDataLocation(String storageId, String dataFilePath, long dataFileSize, int blockSeq, boolean delta, int fileVersion, String fileChecksum)
	{
		this.storageId = storageId;
		this.dataFilePath = dataFilePath;
		this.dataFileSize = dataFileSize;
		this.blockSeq = blockSeq;
		this.delta = delta;
		this.fileVersion = fileVersion;
		this.fileChecksum = fileChecksum;
	}

	/**
	 * Sets the entry's row in the chunk index: the index it is in, its file ID there, whether its
	 * data is one shared block, and whether its chunks may be shared with other files.
	 */
	public void setIndexEntry(String indexKey, long fileID, boolean sharedBlock, boolean supportDedupe)
	{
		this.indexKey = indexKey;
		this.fileID = fileID;
		this.sharedBlock = sharedBlock;
		this.supportDedupe = supportDedupe;
	}

	public String getIndexKey()
	{
		return indexKey;
	}

	public long getFileID()
	{
		return fileID;
	}

	public boolean isSharedBlock()
	{
		return sharedBlock;
	}

	/** A backup job as the index stores it ("2011-07-01-00-00-00" as 20110701000000; "Current" as 0). */
	public static long encodeBackupJob(String backupJob)
	{
		BackupFile f = new BackupFile();
		f.setBackupJob(backupJob);
		return f.getLongBackupJob();
	}

	/** The ID of the one block that holds a shared-block file's data; null for other files. */
	public Long getBlockID()
	{
		return blockID;
	}

	public void setBlockID(Long blockID)
	{
		this.blockID = blockID;
	}

		public boolean isSupportDedupe()
	{
		return supportDedupe;
	}

	/** Version 3 of the in-file delta format: the data is kept as chunks in the chunk index. */
	public boolean isIFDv3()
	{
		return fileVersion >= 3;
	}

	public String getStorageId()
	{
		return storageId;
	}

	public String getDataFilePath()
	{
		return dataFilePath;
	}

	public long getDataFileSize()
	{
		return dataFileSize;
	}

	public int getBlockSeq()
	{
		return blockSeq;
	}

	public boolean isDelta()
	{
		return delta;
	}

	public int getFileVersion()
	{
		return fileVersion;
	}

	public String getFileChecksum()
	{
		return fileChecksum;
	}

	public String getExMailCCs()
	{
		return exMailCCs;
	}

	public void setExMailCCs(String ccs)
	{
		this.exMailCCs = ccs == null ? "" : ccs;
	}

	public String getExMailClass()
	{
		return exMailClass;
	}

	public void setExMailClass(String cls)
	{
		this.exMailClass = cls == null ? "" : cls;
	}

	public String getExMailReceivedDate()
	{
		return getExMailRecievedDate();
	}

	public java.util.Date getDateLastModified()
	{
		return new java.util.Date(getLongLastModified());
	}
}
