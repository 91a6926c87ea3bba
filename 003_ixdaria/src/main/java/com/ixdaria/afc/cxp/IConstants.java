package com.ixdaria.afc.cxp;

/** The element names of a setting file (see XMLHandler). */
public interface IConstants
{
	String ELEMENT_STRING_VALUE = "StringValue";
	String ELEMENT_LONG_VALUE = "LongValue";
	String ELEMENT_BOOLEAN_VALUE = "BooleanValue";
	String ELEMENT_BINARY_VALUE = "BinaryValue";
	String ELEMENT_ATTRIBUTE = "Attribute";
}
