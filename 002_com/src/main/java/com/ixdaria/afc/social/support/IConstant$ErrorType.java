package com.ixdaria.afc.social.support;

/**
 * What kind of error a failed request had, sent as its ordinal in ErrorType.
 */
public enum IConstant$ErrorType
{
	Unknown,
	InvalidRequest,
	InvalidUser
}
