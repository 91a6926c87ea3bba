/*
 * BackupSet subclass whose createCopy returns a new BackupSetNode built with the same AppConfig.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

public class BackupSetNode extends BackupSet {

	public BackupSetNode(AppConfig config) {
		super(config);
	}

	protected BackupSet createCopy()
    {
        return new BackupSetNode( getAppConfig() );
    }
}
