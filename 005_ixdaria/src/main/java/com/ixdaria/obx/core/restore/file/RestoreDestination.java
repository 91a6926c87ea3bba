package com.ixdaria.obx.core.restore.file;

/**
 * Where a restore to another location writes: a destination of the backup set or a cloud account.
 */
public interface RestoreDestination
{
}
