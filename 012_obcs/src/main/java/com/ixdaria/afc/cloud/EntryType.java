package com.ixdaria.afc.cloud;

/** Kind of a storage entry. */
public enum EntryType
{
	FILE, DIRECTORY
}
