package com.ixdaria.afc;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SystemInfo
{
	public static final String OS_NAME = System.getProperty("os.name");

	public static String getLocalhostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			return "localhost";
		}
	}

	public static String getLocalhostIP()
	{
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException e)
		{
			return "127.0.0.1";
		}
	}
}
