package com.ixdaria.obc;

/** Something that loads the backup sets of a profile (see BackupSetManager). */
public interface BackupSetLoader
{
}
