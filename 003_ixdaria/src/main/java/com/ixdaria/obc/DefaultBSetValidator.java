/*
 * Wraps a FileBSetValidator and keeps BackupItemIteratorWrapper's behavior, with no added checks.
 */
package com.ixdaria.obc;

public class DefaultBSetValidator extends BackupItemIteratorWrapper
{

	public DefaultBSetValidator(FileBSetValidator validator)
	{
		super(validator);
	}

}
