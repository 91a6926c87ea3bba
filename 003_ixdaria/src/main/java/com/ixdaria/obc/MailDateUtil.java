package com.ixdaria.obc;

import java.util.Date;

/**
 * The date of a backed-up mail item: when it was received, else when it was sent, else when the
 * entry was last modified.
 */
public class MailDateUtil
{
	public static Date getMailDate(RestoreFile rf)
	{
		String[] dates = { rf.getExMailRecievedDate(), rf.getExMailSentDate() };
		for (int i = 0; i < dates.length; i++)
		{
			try
			{
				long time = Long.parseLong(dates[i]);
				if (time > 0)
					return new Date(time);
			}
			catch (Exception e)
			{
			}
		}
		return RestoreFileUtil.getLastModified(rf);
	}
}
