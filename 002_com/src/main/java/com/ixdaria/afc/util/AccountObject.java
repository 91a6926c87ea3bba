package com.ixdaria.afc.util;

/**
 * Something that acts for a cloud account (such as a backup command of a destination).
 */
public interface AccountObject
{
}
