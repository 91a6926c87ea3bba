/*
 * Adds nothing to BackupItemIteratorWrapper; it only forwards the validator.
 */
package com.ixdaria.obc;

public class RestoreFileTask
    extends BackupItemIteratorWrapper
{
    public RestoreFileTask(FileBSetValidator fv)
    {
        super(fv);
    }
}
