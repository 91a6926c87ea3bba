/*
 * Declares a Domino-specific subtype of DatabaseCopyFileFilter with no behavior of its own. All
 * filtering is inherited from the superclass.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.DatabaseCopyFileFilter;
import com.ixdaria.obc.core.bset.file.RemoteBdb;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

public class DominoFileBackup extends DatabaseCopyFileFilter
{
    /**
     * Passes every argument unchanged, and in the same order, to the superclass constructor.
     */
    public DominoFileBackup(AppConfig appConfig, BackupSet bsSettings, RemoteBdb bdb,
                            BackupSetEvent event, String fileName, RequestGenerator rg)
    {
        super(appConfig, bsSettings, bdb, event, fileName, rg);
    }
}
