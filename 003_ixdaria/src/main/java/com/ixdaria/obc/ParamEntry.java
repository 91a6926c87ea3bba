package com.ixdaria.obc;

/**
 * One named value of a parameter list, as it is framed on the wire.
 */
public interface ParamEntry
{
	public String getName();

	public byte[] getValue();

	/**
	 * Length of the entry in its framed form: marker, name length, name, value length, value,
	 * marker.
	 */
	public int serializedLength();
}
