package com.ixdaria.obc;

/** Reads an encryption key from the user. */
public interface KeyInput
{
	/** The key entered; an empty string when none was given. */
	String readKey() throws java.io.IOException;
}
