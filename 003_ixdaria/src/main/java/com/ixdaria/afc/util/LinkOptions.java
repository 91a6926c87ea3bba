package com.ixdaria.afc.util;

/** A restored link gets the time of the backed-up link unless -Dcom.ixdaria.afc.util.LinkOptions.setLinkTime=false. */
public class LinkOptions
{
	public static final boolean setLinkTime = !"false".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.util.LinkOptions.setLinkTime"));
}
