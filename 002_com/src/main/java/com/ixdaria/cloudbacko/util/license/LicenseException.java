/*
 * Checked exception for licence failures; LicenseManager.check throws it when a user's trial has
 * expired.
 */
package com.ixdaria.cloudbacko.util.license;

public class LicenseException extends Exception
{
	public LicenseException()
	{
		super();
	}

	public LicenseException(String message)
	{
		super(message);
	}

	public LicenseException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public LicenseException(Throwable cause)
	{
		super(cause);
	}
}
