/*
 * Marker interface with no members, so it declares no callbacks of its own.
 */
package com.ixdaria.obc;

public interface VMwareBackupObserver
{
}
