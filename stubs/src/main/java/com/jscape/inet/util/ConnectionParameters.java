/*
 * Stand-in for the commercial jscape SSH library's connection settings (not served by any
 * registry). Holds the socket buffer sizes that SecshConnection sets.
 */
package com.jscape.inet.util;

public class ConnectionParameters
{
	private int receiveBuffer = 32768;
	private int sendBuffer = 32768;

	public void setReceiveBuffer(int size)
	{
		receiveBuffer = size;
	}

	public void setSendBuffer(int size)
	{
		sendBuffer = size;
	}

	public int getReceiveBuffer()
	{
		return receiveBuffer;
	}

	public int getSendBuffer()
	{
		return sendBuffer;
	}
}
