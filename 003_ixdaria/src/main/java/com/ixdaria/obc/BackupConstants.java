package com.ixdaria.obc;

import java.util.Comparator;

/**
 * Constants of the backup file classes.
 */
public interface BackupConstants
{
	boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.BackupConstants.debug"));

	/** Debug output for one backup set: -Dcom.ixdaria.obc.BackupConstants.debugBset=ID */
	String DEBUG_BSET_ID = System.getProperty("com.ixdaria.obc.BackupConstants.debugBset", "");
	boolean DEBUG_BSET = DEBUG_BSET_ID.length() > 0;
	String DEBUG_BACKUP_SET_ID = DEBUG_BSET_ID;

	boolean DEBUG_DUPLICATE_FILE = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.BackupConstants.debugDuplicateFile"));

	/** Backup files in the order of their backup jobs. */
	Comparator JOB_FILE_ORDER = new BackupJobComparator2();

	/** Lengths of the job parts that end a listing filter (see ObcConstants). */
	int ID_LENGTH = com.ixdaria.obc.core.ObcConstants.JOB_NAME_LENGTH;
	int CURRENT_LENGTH = com.ixdaria.obc.core.ObcConstants.CURRENT_LENGTH;
	int ALL_LENGTH = com.ixdaria.obc.core.ObcConstants.ALL_LENGTH;

	/** Entries of a merged listing: folders and files by name. */
	Comparator ITEM_ENTRY_ORDER = new BackupItemComparator();

	/** Separator of the hashed folder levels of the backup files. */
	String PATH_SEPARATOR = java.io.File.separator;

	boolean debugEnabled = DEBUG || "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.bfs.BackupFileSystem.debug"));
	boolean debugReplicationStatic = debugEnabled || "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.bfs.BackupFileSystem.debugReplication"));
	boolean debugRetention = debugEnabled || "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.bfs.BackupFileSystem.debugRetention"));

	boolean traceEnabled = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.bfs.BackupSetBasic.trace"));

	/** Job names in time order: dated names compare as strings, and "Current" sorts after them. */
	Comparator ascendingBackupJobOrder = Comparator.naturalOrder();
	Comparator jobOrderAsc = ascendingBackupJobOrder;
	Comparator descendingBackupJobOrder = Comparator.reverseOrder();
}
