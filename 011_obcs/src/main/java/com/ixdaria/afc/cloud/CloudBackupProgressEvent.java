package com.ixdaria.afc.cloud;

/**
 * Upload progress of a cloud destination: bytes uploaded so far and the percentage of the total.
 */
public class CloudBackupProgressEvent
{
	private final long currentUploadSize;
	private final int percentage;

	public CloudBackupProgressEvent(long currentUploadSize, int percentage)
	{
		this.currentUploadSize = currentUploadSize;
		this.percentage = percentage;
	}

	public long getCurrentUploadSize()
	{
		return currentUploadSize;
	}

	public int getPercentage()
	{
		return percentage;
	}
}
