package com.ixdaria.afc.util;

/**
 * Prepares the JVM of a program before its main work starts.
 */
public interface Bootstrapper
{
	void bootstrap() throws Exception;
}
