/*
 * Holds one drill job's values, all set once by the constructor and read through getters, with
 * nothing to change them afterwards.
 */
package com.ixdaria.obcs;

/**
 * One restore drill job as a line of the restore drill report.
 */
public class ReportRow
{
	private final String id;
	private final String backupSetID;
	private final String backupSetName;
	private final String destinationID;
	private final String destinationName;
	private final String drillType;
	private final String statusText;
	/**
	 * The start and end times are kept as numbers, unformatted, while the other values are already
	 * text.
	 */
	private final long startTime;
	private final long endTime;
	private final String sessionInfo;
	/**
	 * One string that holds both a count and a size; nothing here parses or formats it.
	 */
	private final String restoredCountAndSize;
	private final String skippedCountAndSize;
	/**
	 * The file and folder counts are strings too, not numbers.
	 */
	private final String fileCount;
	private final String folderCount;

	/**
	 * Takes the fourteen values in field order; most of them are String, so two swapped String
	 * arguments still compile and land in the wrong fields.
	 */
	public ReportRow(String id, String backupSetID, String backupSetName, String destinationID, String destinationName, String drillType,
		String statusText, long startTime, long endTime, String sessionInfo, String restoredCountAndSize, String skippedCountAndSize,
		String fileCount, String folderCount)
	{
		this.id = id;
		this.backupSetID = backupSetID;
		this.backupSetName = backupSetName;
		this.destinationID = destinationID;
		this.destinationName = destinationName;
		this.drillType = drillType;
		this.statusText = statusText;
		this.startTime = startTime;
		this.endTime = endTime;
		this.sessionInfo = sessionInfo;
		this.restoredCountAndSize = restoredCountAndSize;
		this.skippedCountAndSize = skippedCountAndSize;
		this.fileCount = fileCount;
		this.folderCount = folderCount;
	}

	/**
	 * Getters only: a row cannot change once made, so a different value needs a new ReportRow.
	 */
	public String getID() { return id; }
	public String getBackupSetID() { return backupSetID; }
	public String getBackupSetName() { return backupSetName; }
	public String getDestinationID() { return destinationID; }
	public String getDestinationName() { return destinationName; }
	public String getDrillType() { return drillType; }
	public String getStatusText() { return statusText; }
	public long getStartTime() { return startTime; }
	public long getEndTime() { return endTime; }
	public String getSessionInfo() { return sessionInfo; }
	public String getRestoredCountAndSize() { return restoredCountAndSize; }
	public String getSkippedCountAndSize() { return skippedCountAndSize; }
	public String getFileCount() { return fileCount; }
	public String getFolderCount() { return folderCount; }
}
