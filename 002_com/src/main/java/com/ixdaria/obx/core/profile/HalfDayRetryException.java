/*
 * Checked exception under ProfileRetryException, and so also a ProfileException, with the four
 * usual Exception constructors; nothing else added.
 */
package com.ixdaria.obx.core.profile;

public class HalfDayRetryException extends ProfileRetryException
{
	public HalfDayRetryException()
	{
		super();
	}

	public HalfDayRetryException(String message)
	{
		super(message);
	}

	public HalfDayRetryException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public HalfDayRetryException(Throwable cause)
	{
		super(cause);
	}
}
