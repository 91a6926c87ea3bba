/*
 * Checked exception under ProfileRetryException, and so also a ProfileException, with the four
 * usual Exception constructors.
 */
package com.ixdaria.obx.core.profile;

public class DayRetryException extends ProfileRetryException
{
	public DayRetryException()
	{
		super();
	}

	public DayRetryException(String message)
	{
		super(message);
	}

	public DayRetryException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public DayRetryException(Throwable cause)
	{
		super(cause);
	}
}
