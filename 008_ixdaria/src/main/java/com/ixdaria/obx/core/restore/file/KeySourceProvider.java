package com.ixdaria.obx.core.restore.file;

/**
 * Gives restore sources the key to decrypt with and, when a read fails, another key to try.
 */
public interface KeySourceProvider
{
	KeySource getKeySource();

	/** The name of the next key to try after this error, or null when there is none. */
	String getRetryPath(Throwable error, KeySource tried);

	KeySource switchKeySource(String path, KeySource current);
}
