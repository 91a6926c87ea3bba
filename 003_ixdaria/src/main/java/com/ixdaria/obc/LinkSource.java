package com.ixdaria.obc;

/**
 * Marks a configuration node whose serialized form may carry links to inventory entities.
 */
public interface LinkSource
{
}
