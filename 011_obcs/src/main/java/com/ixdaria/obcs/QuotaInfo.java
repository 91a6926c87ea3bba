package com.ixdaria.obcs;

/**
 * Whether a module's quota allows another backup set, and the message when it does not.
 */
public class QuotaInfo
{
	private final boolean allowed;
	private final String errorMessage;

	public QuotaInfo(boolean allowed, String errorMessage)
	{
		this.allowed = allowed;
		this.errorMessage = errorMessage;
	}

	public boolean isAllowed()
	{
		return allowed;
	}

	public String getErrorMessage(boolean withModuleName)
	{
		return errorMessage;
	}
}
