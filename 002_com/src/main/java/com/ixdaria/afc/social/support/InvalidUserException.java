package com.ixdaria.afc.social.support;

/**
 * No user has this ID and install password.
 */
public class InvalidUserException extends Exception
{
	private final long userID;

	public InvalidUserException(long userID, String installPassword)
	{
		super("Invalid user ID " + userID + " or install password");
		this.userID = userID;
	}

	public long getUserID()
	{
		return userID;
	}
}
