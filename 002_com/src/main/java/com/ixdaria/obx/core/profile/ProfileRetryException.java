/*
 * Checked ProfileException subtype that DayRetryException and HalfDayRetryException extend, so one
 * catch of it covers both.
 */
package com.ixdaria.obx.core.profile;

public class ProfileRetryException extends ProfileException
{
	public ProfileRetryException()
	{
		super();
	}

	public ProfileRetryException(String message)
	{
		super(message);
	}

	public ProfileRetryException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ProfileRetryException(Throwable cause)
	{
		super(cause);
	}
}
