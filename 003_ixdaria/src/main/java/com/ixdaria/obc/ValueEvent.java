/*
 * Event whose source must be a RestoreMarker and which carries an arbitrary value.
 */
package com.ixdaria.obc;

import java.util.EventObject;

public class ValueEvent
	extends EventObject
{
	private Object value;

	public ValueEvent(RestoreMarker source, Object value)
	{ super(source); this.value = value; }

	public Object getValue() { return value; }

	/**
	 * Throws NullPointerException when the value is null.
	 */
	public String toString() { return value.toString(); }
}
