package com.ixdaria.gwsbackup;

/**
 * The licence of the software user that a backup command runs for, as the server granted it.
 */
public class LicenseSettings
{
}
