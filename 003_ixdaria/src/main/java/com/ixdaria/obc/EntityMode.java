package com.ixdaria.obc;

/**
 * How an inventory entity is handled on restore.
 */
public enum EntityMode
{
	None
}
