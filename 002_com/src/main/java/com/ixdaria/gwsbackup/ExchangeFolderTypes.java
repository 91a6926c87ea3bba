package com.ixdaria.gwsbackup;

import com.ixdaria.afc.cloud.office365.exchange.Constant.ExchangeStandardFolder;

/**
 * The folder types of Exchange mailboxes.
 */
public class ExchangeFolderTypes
{
	/** Whether the type is one of the standard mailbox folders; false for null or "". */
	public static boolean isKnownType(String type)
	{
		for (ExchangeStandardFolder f : ExchangeStandardFolder.values())
		{
			if (f.name().equals(type))
			{
				return true;
			}
		}
		return false;
	}
}
