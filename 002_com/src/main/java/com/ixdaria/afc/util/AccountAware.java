package com.ixdaria.afc.util;

/**
 * Compares itself with another user of a cloud account, so that two of them do not use the same
 * account at once.
 */
public interface AccountAware extends AccountObject
{
	boolean isSameAccount(AccountObject o);
}
