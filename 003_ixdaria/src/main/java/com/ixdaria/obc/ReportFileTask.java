/*
 * Adds nothing to BackupItemIteratorWrapper beyond passing the validator on.
 */
package com.ixdaria.obc;

public class ReportFileTask
    extends BackupItemIteratorWrapper
{
    public ReportFileTask(FileBSetValidator fv)
    {
        super(fv);
    }
}
