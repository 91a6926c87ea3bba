/*
 * Wraps a FileBSetValidator by handing it to the BackupItemIteratorWrapper constructor, adding no
 * behavior.
 */
package com.ixdaria.obc;

public class ValidatorHandler extends BackupItemIteratorWrapper
{
    public ValidatorHandler(FileBSetValidator validator)
    {
        super(validator);
    }
}
