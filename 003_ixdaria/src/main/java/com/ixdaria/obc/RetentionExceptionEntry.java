package com.ixdaria.obc;

/**
 * One exception to a retention policy (see Retention.getExceptions). Copies are taken with
 * clone when the policy is copied.
 */
public class RetentionExceptionEntry implements Cloneable
{
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}
}
