/*
 * Adds nothing to BackupItemIteratorWrapper except handing it the validator.
 */
package com.ixdaria.obc;

public class VerifyFileTask
    extends BackupItemIteratorWrapper
{
    public VerifyFileTask(FileBSetValidator fv)
    {
        super(fv);
    }
}
