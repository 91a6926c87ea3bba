/*
 * Extends BackupItemIteratorWrapper around a FileBSetValidator and overrides nothing.
 */
package com.ixdaria.obc;

public class EmptyBSetValidator extends BackupItemIteratorWrapper
{
	public EmptyBSetValidator(FileBSetValidator validator)
	{
		super(validator);

	}

}
