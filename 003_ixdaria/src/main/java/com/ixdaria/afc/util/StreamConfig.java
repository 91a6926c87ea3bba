package com.ixdaria.afc.util;

/** Files are read with plain file streams unless -Dcom.ixdaria.afc.util.StreamConfig.native=true. */
public class StreamConfig
{
	public static final boolean useFileInputStream = !"true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.util.StreamConfig.native"));
}
