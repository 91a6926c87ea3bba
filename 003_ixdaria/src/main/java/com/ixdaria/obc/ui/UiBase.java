package com.ixdaria.obc.ui;

/**
 * A user-interface controller that a restore or backup job is handed (FileBackupOptions
 * controllers) to reach the user with, such as the VMware manual shut-down prompt.
 */
public interface UiBase
{
}
