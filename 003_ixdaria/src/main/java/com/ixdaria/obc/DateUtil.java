package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;
import java.util.Date;

public class DateUtil implements RestoreSettings
{
	/**
	 * generate date instance from RestoreFile object
	 * 
	 */
	public static Date toDate(RestoreFile bf)
	{
		Date date = null;

		if (bf == null)
		{
			return null;
		}

		String sDate = bf.getLastModified();
		long stDate = 0;

		// if any of the date fields are empty don't set the date
		if (sDate == null || "".equals(sDate))
		{
			return null;
		}
		else
		{
			// check if date is valid. Non-null date string shouldn't return 1970 Jan 1
			try
			{
				stDate = Long.parseLong(sDate);
			}
			catch (Exception e)
			{
				return null;
			}
			if (stDate == 0)
			{
				return null;
			}
		}

		// values this large are in yyyyMMddHHmmssSSS form rather than milliseconds
		if (stDate > 19700000000000000L)
		{
			// A value such as 20000000000000000 exceeds the bound and is read as a timestamp
			// string.
			date = DebugUtil.parseDate(sDate, "yyyyMMddHHmmssSSS");
		}
		if (date == null)
		{
			// Taken as epoch milliseconds when the value is small or the pattern parse returned
			// null.
			date = new Date(stDate);
		}
		return date;
	}
}
