/*
 * Contract for posting a status report and reading back a status code.
 */
package com.ixdaria.obc.ui;

public abstract interface ReportHandler
{
	public abstract void reportStatus(int buttons, String title, String header, String detail, String option);

	public abstract int getStatusCode();
}
