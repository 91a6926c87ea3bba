package com.ixdaria.afc.util;

/** A task known by a name (e.g. the restore it belongs to). */
public interface NamedTask extends Task
{
	String getName();
}
