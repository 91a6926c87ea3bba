package com.ixdaria.afc.cloud;

/**
 * The cloud storage connection a command works through, when it has one of its own.
 */
public interface CloudHandler
{
}
