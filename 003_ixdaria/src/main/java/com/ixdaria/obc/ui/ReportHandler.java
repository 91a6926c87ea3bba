package com.ixdaria.obc.ui;

/**
 * Receives status reports, and getStatusCode returns a status as an int.
 */
public abstract interface ReportHandler
{
	public abstract void reportStatus(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4);

	public abstract int getStatusCode();
}
