package com.ixdaria.afc.event;

import java.text.MessageFormat;

/** A MessageFormat pattern with its arguments, formatted when shown, tagged with a job and a detail. */
public class FormattedMessage
{
	public final String pattern;
	public final Object[] args;
	public final String job;
	public final String detail;

	public FormattedMessage(String pattern, Object[] args, String job, String detail)
	{
		this.pattern = pattern;
		this.args = args;
		this.job = job;
		this.detail = detail;
	}

	public String toString()
	{
		return MessageFormat.format(pattern, args);
	}
}
