package com.ixdaria.afc.cloud.google.workspace.drive;

/**
 * How Google documents of a Drive are copied for backup: whether copies are made, and the
 * suffix added to a copy's name.
 */
public interface DriveCopyOptions
{
	boolean supportsCopy();

	String getSuffix();
}
