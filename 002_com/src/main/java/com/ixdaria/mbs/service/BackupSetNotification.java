package com.ixdaria.mbs.service;

/**
 * A mobile device's subscription to the backups of one of its backup sets: when the set was last
 * backed up and when the device was last reminded (both "yyyy-MM-dd HH:mm:ss", or null).
 */
public class BackupSetNotification
{
	private final String notificationId;

	private final String deviceId;

	private final String backupSetName;

	private final String lastBackupTime;

	private final String lastReminder;

	public BackupSetNotification(String notificationId, String deviceId, String backupSetName, String lastBackupTime, String lastReminder)
	{
		this.notificationId = notificationId;
		this.deviceId = deviceId;
		this.backupSetName = backupSetName;
		this.lastBackupTime = lastBackupTime;
		this.lastReminder = lastReminder;
	}

	public String getNotificationId()
	{
		return notificationId;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public String getBackupSetName()
	{
		return backupSetName;
	}

	public String getLastBackupTime()
	{
		return lastBackupTime;
	}

	public String getLastReminder()
	{
		return lastReminder;
	}
}
