package com.ixdaria.afc.event;

/** Progress of one item: its message, remarks and percentage done. */
public class ProgressInfo
{
	public String message = "";
	public String remarks = "";
	public int percent = 0;

	public String toString()
	{
		return message + (remarks == null || remarks.length() == 0 ? "" : " " + remarks) + " " + percent + "%";
	}
}
