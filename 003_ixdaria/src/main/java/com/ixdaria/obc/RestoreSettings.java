package com.ixdaria.obc;

import java.util.Comparator;

/**
 * The interface defining settings used by restore manager and others.
 */
public interface RestoreSettings
{
	/**
	 * The debug flag.
	 */
	public final static boolean debugEnabled = Platform.debugMode;

	/**
	 * True when none of the development, test or trace modes is on.
	 */
	public final static boolean safeMode = !(Platform.devMode ||
		Platform.testMode ||
		Platform.traceMode);

	/**
	 * Set by the com.ixdaria.obc.core.rset.file.debug system property.
	 */
	public final static boolean rsetFileDebug =
		"true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.rset.file.debug"));

	/**
	 * Orders RestoreFile objects by last modified time.
	 */
	public final static Comparator lastModifiedOrder = new LastModifiedComparator();

	/**
	 * Orders RestoreFile objects by backup job date.
	 */
	public final static Comparator backupJobOrder = new BackupJobDateComparator();
}
