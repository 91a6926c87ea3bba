/*
 * Maps Exchange object kinds to constants: getInstance finds one by ordinal, and parse finds one
 * by its exact, case-sensitive name, returning Unknown when nothing matches, null included.
 */
package com.ixdaria.afc.cloud;

public enum IConstant$ExchangeObjectType
{
	Unknown // must put it in the first as "0"
	, Mail, Contact, Calendar, Task, Note, Journal, Post, Report, Response, MailByDefault;

	public static IConstant$ExchangeObjectType getInstance(int i)
	{
		// Any index outside 0 to 10 throws ArrayIndexOutOfBoundsException.
		return IConstant$ExchangeObjectType.values()[i];
	}

	public static IConstant$ExchangeObjectType parse(String s)
	{
		IConstant$ExchangeObjectType[] aEOT = values();
		for (int i=0; i<aEOT.length; i++)
		{
			if (aEOT[i].name().equals(s))
			{
				return aEOT[i];
			}
		}
		return Unknown;
	}
}
