package com.ixdaria.obcs;

/**
 * Platform flags that WindowsUtil reads before it loads its native library: D is set on Windows;
 * aW, H and J mark the Windows versions the library does not support (9x/ME, NT 4, CE); ap is the
 * OS name and y is set on a 64-bit JVM.
 */
public class b
{
	public static final String ap = System.getProperty("os.name", "");

	private static final String os = ap.toLowerCase();

	public static final boolean D = os.startsWith("windows");
	public static final boolean aW = D && (os.contains("95") || os.contains("98") || os.contains("me"));
	public static final boolean H = D && os.equals("windows nt");
	public static final boolean J = D && os.contains("ce");
	public static final boolean y = System.getProperty("os.arch", "").contains("64");
}
