package com.ixdaria.obc;

/**
 * Type of the caches (LruMap) that a console session holds.
 */
public interface ConsoleEventListener
{
}
