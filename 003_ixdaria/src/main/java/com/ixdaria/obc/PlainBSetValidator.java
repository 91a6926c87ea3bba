/*
 * Wraps a FileBSetValidator in BackupItemIteratorWrapper, with no overrides or checks.
 */
package com.ixdaria.obc;

public class PlainBSetValidator extends BackupItemIteratorWrapper
{

	public PlainBSetValidator(FileBSetValidator validator)
	{
		super(validator);
	}

}
