/*
 * Reads an advertisement description from XML and holds its display settings. The parsing
 * constructor runs a validating, namespace-aware SAX parse with this object as the handler, and
 * startElement copies each Advertisement element's attributes into the fields through the setters.
 * Every field starts at a default, so an attribute the XML omits keeps that default. The
 * no-argument constructor skips parsing and leaves the values to the setters.
 */
package com.ixdaria.obc;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.SwingConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AdvertisementParser extends DefaultHandler
{
	
	private String advertisementId = "";
	
	private String name = "";
	
	/**
	 * Kept as the raw attribute text; nothing here checks that it is numeric.
	 */
	private String displayTime = "10";
	
	private String target = "";
	
	private String text = "";
	
	private String textAnimation = "scroll-left";
	
	/**
	 * Holds a SwingConstants alignment code rather than the attribute text; setTextAlign does the
	 * mapping.
	 */
	private int textAlign = SwingConstants.LEFT;
	
	private boolean tracking = true;

	/**
	 * Both time fields default to the clock at construction, in epoch milliseconds, and keep that
	 * value when the attribute is absent or cannot be parsed.
	 */
	private long startDate = System.currentTimeMillis();
	
	private long timestamp = System.currentTimeMillis();
	
	private boolean gif = true;
	
	private boolean swf = false;
	
	public AdvertisementParser()
	{
	}
	
	/**
	 * Any configuration, SAX or I/O failure during the parse propagates out of the constructor.
	 */
	public AdvertisementParser( InputStream inputStream ) throws IOException, ParserConfigurationException, SAXException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance(); 
		// Namespace awareness is what makes SAX fill localName, which startElement matches against
		// Advertisement; without it localName may arrive empty and no attribute would be read.
		factory.setNamespaceAware(true); 
		factory.setValidating(true); 
		// External general and parameter entities are not resolved; the DTD itself is still loaded for validation
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser(); 
		saxParser.parse(inputStream, this); 
	}
	
	public String getAdvertisementId()
	{
		return this.advertisementId;
	}
	
	public void setAdvertisementId(String id)
	{
		this.advertisementId = id;
	}
	
	public String getText()
	{
		return this.text;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public String getTextAnimation()
	{
		return this.textAnimation;
	}
	
	public void setTextAnimation(String textAnimation)
	{
		this.textAnimation = textAnimation;
	}
	
	public int getTextAlign()
	{
		return this.textAlign;
	}
	
	/**
	 * Only the exact lowercase words left, center and right change the alignment; any other value,
	 * such as null or Center, keeps the previous code.
	 */
	public void setTextAlign(String align)
	{
		if("left".equals(align))
			this.textAlign = SwingConstants.LEFT;
		else if("center".equals(align))
			this.textAlign = SwingConstants.CENTER;
		else if("right".equals(align))
			this.textAlign = SwingConstants.RIGHT;
	}
	
	public String getTarget()
	{
		return this.target;
	}
	
	public void setTarget(String target)
	{
		this.target = target;
	}
	
	public void setStartDate(long startDate)
	{
		this.startDate = startDate;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getDisplayTime()
	{
		return this.displayTime;
	}
	
	public void setDisplayTime(String displayTime)
	{
		this.displayTime = displayTime;
	}
	
	  public void setTracking(boolean tracking) { this.tracking = tracking; }
	
	public long getTimestamp()
	{
		return this.timestamp;
	}
	
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public boolean isGif()
	{
		return gif;
	}
	
	public void setGif(boolean gif)
	{
		this.gif = gif;
	}
	
	public boolean isSwf()
	{
		return swf;
	}
	
	public void setSwf(boolean swf)
	{
		this.swf = swf;
	}
	
	/**
	 * The SAX parser calls this for every element start, and elements with any other local name
	 * are ignored. If several Advertisement elements appear, each one's attributes overwrite the
	 * values an earlier one set.
	 */
	public void startElement(java.lang.String uri, java.lang.String localName, java.lang.String qName, Attributes atts)
	{
		if("Advertisement".equals(localName))
		{
			for( int i=0; atts!=null&&i<atts.getLength(); i++)
			{
				// Attribute names are read as qualified names and matched without regard to case,
				// so ID or Display-Time are accepted too.
				String attrName = atts.getQName(i);
				if("id".equalsIgnoreCase(attrName))
					setAdvertisementId(atts.getValue(i));
				else if("name".equalsIgnoreCase(attrName))
					setName(atts.getValue(i));
				else if("display-time".equalsIgnoreCase(attrName))
					setDisplayTime(atts.getValue(i));
				else if("target".equalsIgnoreCase(attrName))
					setTarget(atts.getValue(i));
				else if("text".equalsIgnoreCase(attrName))
					setText(atts.getValue(i));
				else if("text-animation".equalsIgnoreCase(attrName))
					setTextAnimation(atts.getValue(i));
				else if("text-align".equalsIgnoreCase(attrName))
					setTextAlign(atts.getValue(i));
				else if( "tracking".equalsIgnoreCase(attrName) )
					setTracking("Y".equalsIgnoreCase(atts.getValue(i)));
				else if( "start-date".equalsIgnoreCase(attrName) )
				{
					try
					{
						// A value Long.parseLong rejects, such as abc or 12.5, is swallowed, and
						// the start date keeps its prior value.
						setStartDate( Long.parseLong( atts.getValue(i) ) );
					}
					catch( Exception ignore )
					{
					}
				}
				
				else if( "timestamp".equalsIgnoreCase(attrName) )
				{
					try
					{
						// Same rule as start-date: an unparsable timestamp leaves the previous
						// value in place.
						setTimestamp( Long.parseLong( atts.getValue(i) ) );
					}
					catch( Exception ignore )
					{
					}
				}
				else if ( "gif".equalsIgnoreCase(attrName) )
				{
					// The tracking, gif and swf flags become true only for Y or y; any other text,
					// such as yes or 1, sets them false.
					setGif("Y".equalsIgnoreCase(atts.getValue(i)));
				}
				
				else if ( "swf".equalsIgnoreCase(attrName) )
				{
					setSwf("Y".equalsIgnoreCase(atts.getValue(i)));
				}
			}
		}
	}
}
