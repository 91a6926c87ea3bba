/*
 * Loads settings from XML by running a SAX parser with an XMLHandler bound to this instance. The
 * File constructor and read(File) open the file, pass the stream to read(InputStream) and close it
 * afterwards even when parsing fails. Parser setup and parse errors of any kind reach the caller
 * as an IOException.
 */
package com.ixdaria.afc.cxp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class Setting
	implements IConstants, ISetting
{
	private List keyList = new ArrayList( 16 );
	private List valueList=new ArrayList(16);
	
	Collection keys = new ArrayList();

	public Setting()
	{
	}

	public Setting( File file ) throws IOException
	{
		read( file );
	}

	public Setting( InputStream input ) throws IOException
	{
		read( input );
	}
	/**
	 * {@inheritDoc}
	 */
	public Collection getKeys()
	{
		return keys;
	}
	/**
	 * {@inheritDoc}
	 */
	public void read( InputStream input ) throws IOException
	{
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		// External entity resolution is turned off where the factory supports these features; a
		// factory that rejects them is used as it is.
		try
		{
			// Do not resolve external entities
			saxParserFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			saxParserFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		}
		catch( Exception e )
		{
			// the parser does not support these features
		}
		try
		{
			// Parse the xml file.
			SAXParser saxReader = saxParserFactory.newSAXParser();
			saxReader.parse( input, new XMLHandler(this));
		}
		catch( SAXException saxe )
		{
			// Only the parse error's message is carried over; the SAXException is not attached as
			// the cause.
			throw new IOException( saxe.getMessage(  ));
		}
		catch( Exception e )
		{
			throw new IOException( e.getMessage(  ));
		}
	}
	/**
	 *{@inheritDoc}
	 */
	public void read( File file ) throws IOException
	{
		InputStream input = null;
		
		try
		{
			input = new FileInputStream( file );
			read( input );
		}
		finally
		{
			if ( input != null )
			{
				input.close();
			}
		}
	}
}
