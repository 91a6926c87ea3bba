package com.ixdaria.mapi;

/**
 * Quota checks of a backup: whether the destination quota and the user quota are checked, and the
 * quota usage read before the backup.
 */
public class QuotaOptions
{
	private final boolean checkDestinationQuota;
	private final boolean checkUserQuota;
	private final Object usage;

	public QuotaOptions(boolean checkDestinationQuota, boolean checkUserQuota, Object usage)
	{
		this.checkDestinationQuota = checkDestinationQuota;
		this.checkUserQuota = checkUserQuota;
		this.usage = usage;
	}

	public boolean isCheckDestinationQuota() { return checkDestinationQuota; }

	public boolean isCheckUserQuota() { return checkUserQuota; }

	public Object getUsage() { return usage; }
}
