/*
 * Profile exception raised when a trial login name is already taken; it keeps the command that
 * attempted the registration.
 */
package com.ixdaria.obcs;

import com.ixdaria.obx.core.profile.ProfileException;

public class TrialAccountExistException extends ProfileException
{
	final AddCbkGoTrialUserCmd owner;

	public TrialAccountExistException(AddCbkGoTrialUserCmd owner, String msg)
	{
		super(msg);
		this.owner = owner;
	}
}
