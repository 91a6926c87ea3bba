package com.ixdaria.obx.core.restore.file;

/**
 * How a restore to a location treats what it restores (per kind of location).
 */
public interface RestoreLocationOptions
{
}
