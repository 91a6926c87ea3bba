package com.ixdaria.obcs;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the resources (e.g. adverts) a panel shows; a subclass opens them from where they live.
 */
public abstract class ResourceLoader
{
	/**
	 * Opens a resource; null for the default resource list, else the resource's query. Returns null
	 * when it is not available.
	 */
	protected abstract InputStream openResourceStream(String query);

	/**
	 * The bytes of a resource, or null when it is not available.
	 */
	public byte[] load(String query) throws IOException
	{
		try (InputStream in = openResourceStream(query))
		{
			return in == null ? null : in.readAllBytes();
		}
	}
}
