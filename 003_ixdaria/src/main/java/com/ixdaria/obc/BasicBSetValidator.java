/*
 * Extends BackupItemIteratorWrapper around a FileBSetValidator and adds no behavior of its own.
 */
package com.ixdaria.obc;

public class BasicBSetValidator extends BackupItemIteratorWrapper
{

	public BasicBSetValidator(FileBSetValidator validator)
	{
		super(validator);
	}

}
