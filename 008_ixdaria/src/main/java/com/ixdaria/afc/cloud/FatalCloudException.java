package com.ixdaria.afc.cloud;

import java.io.IOException;

/**
 * A storage failure that a retry will not mend (refused access, missing bucket...).
 */
public class FatalCloudException extends IOException
{
	public FatalCloudException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
