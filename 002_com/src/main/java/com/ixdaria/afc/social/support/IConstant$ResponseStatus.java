package com.ixdaria.afc.social.support;

/**
 * The outcome of a request, sent as its ordinal in ResponseCode.
 */
public enum IConstant$ResponseStatus
{
	Success,
	Error
}
