package com.ixdaria.afc.microsoft.exchange.mapi;

import com.ixdaria.afc.SystemInfo;

/**
 * Facts about the Microsoft Exchange server of this computer.
 */
public class MSExchangeBackupManager
{
	/**
	 * Exchange 2016 is version 15.1, 2019 is 15.2.
	 */
	public static boolean isExchange2016orAboveType(String sVersion)
	{
		return sVersion != null && SystemInfo.compareVersionNumber(sVersion, "15.1") >= 0;
	}
}
