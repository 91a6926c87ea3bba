package com.ixdaria.afc.social.support;

/**
 * The kinds of user activity written to the Log table (its ordinal is the LogTypeID column).
 */
public enum IConstant$LogTypeID
{
	Unknown,
	SaveProfile
}
