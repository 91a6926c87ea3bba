package com.ixdaria.afc.vmware.attrib;

/**
 * A message that the log looks up by its key.
 */
public interface KeyedMessage
{
	public String getKey();

	public Object getContent();
}
