/*
 * MapiDatabaseSetting answers the MAPI backup manager's per-identity questions from the lister's
 * backup set selection and DAG state. It also answers from the global scheduler flag.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;

class MapiDatabaseSetting extends MAPIExMessageBackupManager.BackupSetting {

    private final ExchangeMailboxLister mapiContext;

    MapiDatabaseSetting(final ExchangeMailboxLister mapiContext,
                        final MAPIExMessageBackupManager manager) {
        // BackupSetting is an inner class of MAPIExMessageBackupManager, so the enclosing manager
        // instance must be given with qualified super syntax.
        manager.super();
        this.mapiContext = mapiContext;
    }

    /**
     * @see com.ixdaria.afc.microsoft.MAPIExMessageBackupManager.BackupSetting#isRelated(java.lang.String)
     */
    @Override
    public boolean isRelated(final String identity) {
        boolean isSelected = mapiContext.backupSet.isSelected(identity);
        boolean isPartiallySelected = mapiContext.backupSet.isPartiallySelected(identity);
        boolean isRelated = isSelected || isPartiallySelected;

        // In a DAG setup, a selected database path whose root database is not active on this node
        // is reported as unrelated, so only active copies are backed up.
        if (isRelated
                && mapiContext.mailboxBackupManager.isDAGType()
                && mapiContext.mailboxBackupManager.isDatabasePath(identity)
                && !mapiContext.mailboxBackupManager.isActiveDatabase(
                        (com.ixdaria.afc.util.FileInfoUtil.getRootName(identity)))) {
            return (false);
        }
        return (isRelated);
    }

    /**
     * @see com.ixdaria.afc.microsoft.MAPIExMessageBackupManager.BackupSetting#isRunSchedule(java.lang.String)
     */
    @Override
    public boolean isRunSchedule(final String identity) {
        // The answer ignores the identity and depends only on the process-wide scheduler flag.
        return (BackupSetCmd.schedulerEnabled);
    }
}
