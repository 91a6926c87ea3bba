/*
 * Holds a byte array value under a Key; XML reading can fill it from a data attribute that
 * AniUtilBase.toBytes converts to bytes.
 */
package com.ixdaria.afc.cxp;

import com.ixdaria.obc.AniUtilBase;

import org.xml.sax.Attributes;

public class BinaryValue extends Value
{
	private byte data[];

	public BinaryValue(Key key)
	{
		this( key, null, null );
	}

	public BinaryValue(Key key, String sName, byte data[])
	{
		super( key );
		setName( sName );
		this.data = data;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void parse(String sUri, String sLocalName, String sQName, Attributes attributes)
	{
		super.parse(sUri, sLocalName, sQName, attributes);

		// A missing data attribute leaves the bytes from the constructor in place, which may be
		// null.
		if( attributes.getValue("data") != null )
			this.data = AniUtilBase.toBytes(attributes.getValue("data"));

		boolean inheritAtt = "Y".equals( attributes.getValue("inheritParentAttribute") );
		setInheritParentAttribs( inheritAtt );
	}
}
