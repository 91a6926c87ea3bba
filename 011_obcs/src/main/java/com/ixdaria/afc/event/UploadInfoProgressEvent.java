package com.ixdaria.afc.event;

/**
 * Upload progress of a backup job: the bytes uploaded so far and the percentage done (-1 when
 * the total is not known).
 */
public class UploadInfoProgressEvent
{
	private final long uploadedSize;
	private final int percentage;

	public UploadInfoProgressEvent(long uploadedSize, int percentage)
	{
		this.uploadedSize = uploadedSize;
		this.percentage = percentage;
	}

	public long getUploadedSize()
	{
		return uploadedSize;
	}

	public int getPercentage()
	{
		return percentage;
	}

	public String toString()
	{
		return uploadedSize + " bytes" + (percentage >= 0 ? " (" + percentage + "%)" : "");
	}
}
