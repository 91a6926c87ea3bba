package com.ixdaria.afc.cxp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * A named node that holds sub-keys, values and attributes, each kept in its own list in insertion
 * order.
 */
public class Key
	implements IConstants, IKey, IXMLable
{
	private String name;
	private List subKeys;
	private List values;
	private Collection attributes;
	private String content=""; 
	private boolean inheritParentAttribs=false;
	private boolean allowMultiple=false;
	private int order=-1;

	/**
	 * Hook for subclasses to check or convert values after reading; it does nothing here.
	 */
	protected void postRead() throws SettingException.InvalidValueTypeExpt
	{
		// to be overriden
	}	

	public Key( String name )
	{
		// Default starting sizes are 4 sub-keys, 16 values and 4 attributes; the lists still grow
		// past these.
		this( name, 4, 16, 4);
	}

	public Key( String name, int subKeyCount, int valueCount, int attribCount )
	{
		// This check applies only at construction; setName and parse can still store a null name
		// later.
		if( name == null )
		{
			throw new SettingRuntimeException.InvalidValueExpt("[Key.<init>] " +
					"sName cannot be null"
					);
		}

		this.name = name;
		subKeys = new ArrayList( subKeyCount );
		values = new ArrayList( valueCount );
		attributes = new ArrayList( attribCount );
	}
	/**
	 * Factory method to instantiate a Key instance.
	 * <p>
	 * This method takes a class name as parameter and returns a Key instance
	 * of that class.
	 */
	public static Key getInstance( String className )
		throws SettingException,
		       ClassNotFoundException,
		       IllegalAccessException,
		       InstantiationException
	{
		// newInstance needs a public no-argument constructor. Key has none, so className must name
		// a subclass that declares one.
		Class cls = Class.forName( className );
		Object instance = cls.newInstance();

		if( instance instanceof Key )
		{
			return (Key) instance;
		}

		// The object is created before its type is checked, so the constructor of a non-Key class
		// still runs.
		throw new SettingException( "[Key.getInstance] " +
				"'" + className + "' is not of type Key"
				);
	}
	/**
	 * Reads the name, inheritance, content and allow multiple flags from the
	 * xml attributes
	 */
	public void parse(String sUri, String sLocalName, String sQName, Attributes attributes)
	{
		// An absent attribute sets name or content to null. The flags are true only for exactly
		// "Y"; any other text, or none, makes them false.
		setName          ( attributes.getValue("name")                     );
		setInheritParentAttribs ( "Y".equals(attributes.getValue("inheritParentAttribute" )) );
		setContent       ( attributes.getValue("content")                  );
		setAllowMultiple ( "Y".equals(attributes.getValue("allowMultiple")) );
	}
	/**
	 * Compares by name with another Key
	 */
	public int compareTo(Object obj)
	{
		// A non-Key argument sorts first and returns -1 instead of throwing.
		try
		{
			Key cmp = (Key) obj;
			return name.compareTo(cmp.name);
		}
		catch(ClassCastException cce)
		{
			return -1;
		}
	}
	/**
	 * Returns the name in the key that identifies this key.
	 */
	public String getName(){ return name; }
	/**
	 * Set the name
	 */
	public void setName(String name){ this.name = name; }
	/**
	 * Set the inherit parent attribes
	 */
	public void setInheritParentAttribs ( boolean inheritParentAttribs ) { this.inheritParentAttribs=inheritParentAttribs; }
	/**
	 * Set the content 
	 */
	public void setContent( String content ) { this.content=content; }
	/**
	 * Set the allow multiple
	 */
	public void setAllowMultiple(boolean allowMultiple) { this.allowMultiple=allowMultiple; }
	/**
	 * Add a sub key 
	 */
	public void addSubKey(Key key) { subKeys.add(key); }
	/**
	 * Returns a collection of {@link Key}s that are contained in this key.
	 */
	public Collection getSubKeys(){ return subKeys; }
	/**
	 * Add a value 
	 */
	public void addValue(Value value) { values.add(value); }
	/**
	 * Returns the value with the specified name.
	 */
	public Value getValue( String name )
	{
		// Linear scan that returns the first match, so a later value with the same name is never
		// found. The name argument must not be null.
		Iterator iter = values.iterator();
		while( iter.hasNext() )
		{
			Value value = (Value) iter.next();
			if( name.equals( value.getName() ) )
			{
				return value;
			}
		}
		return null;
	}
	/**
	 * Add an attribute
	 */
	public void addAttribute(Attribute attrib) { attributes.add(attrib); }
	/**
	 * {@inheritDoc}
	 */
	public String getStringValue( String sName )
		throws SettingException.InvalidValueTypeExpt
	{
		Value value = this.getValue(sName);
		// An absent value also fails instanceof, so a missing name throws here instead of
		// returning null.
		if( !(value instanceof StringValue) )
		{
			throw new SettingException.InvalidValueTypeExpt("[Key.getStringValue] " + 
					"Value '" + sName + "' is not of type StringValue"
					);
		}
		StringValue sv = (StringValue)value;
		return sv == null ? null : sv.getString();
	}
	/**
	 * {@inheritDoc}
	 */
	public long getLongValue( String name )
		throws SettingException.InvalidValueTypeExpt
	{
		// Uses 0 as the default.
		return getLongValue( name, 0 );
	}
	/**
	 * {@inheritDoc}
	 */
	public long getLongValue( String name, long defaultValue )
		throws SettingException.InvalidValueTypeExpt
	{
		Value value = this.getValue( name );
		// A missing name returns defaultValue; a value of another type throws.
		if( value != null && !(value instanceof LongValue ))
		{
			throw new SettingException.InvalidValueTypeExpt("[Key.getLongValue] " +
					"Value '" + name + "' is not of type LongValue"
					);
		}

		LongValue lv = (LongValue) value;
		return lv == null ? defaultValue : lv.getLong();
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean getBooleanValue( String name )
		throws SettingException.InvalidValueTypeExpt
	{
		Value value = this.getValue( name );
		if( !(value instanceof BooleanValue) )
		{
			throw new SettingException.InvalidValueTypeExpt("[Key.getBooleanValue] " +
					"Value '" + name + "' is not of type BooleanValue"
					);
		}
		BooleanValue bv = (BooleanValue)value;
		return bv == null ? false : bv.getBoolean();
	}
}
