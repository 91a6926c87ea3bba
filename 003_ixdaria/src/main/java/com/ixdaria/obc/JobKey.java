package com.ixdaria.obc;

/**
 * The key of a backup job in a chain of backup file entries (see PairEntry).
 */
public interface JobKey
{
}
