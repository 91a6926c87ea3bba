package com.ixdaria.afc.event;

/** A log line of a job: message, detail and a code (-1 for none). */
public class BackupMessage
{
	public String message = "";
	public String detail = "";
	public int code = -1;

	public String toString()
	{
		return message;
	}
}
