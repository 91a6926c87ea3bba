package com.ixdaria.obcs;

import java.util.Locale;

import com.ixdaria.obc.BaseRes;

/**
 * A resource of messages in the user's language; its keys come from nextSeq().
 */
public class LocalizedResource extends BaseRes
{
	public LocalizedResource()
	{
		super();
	}

	public LocalizedResource(Locale locale)
	{
		super(locale);
	}
}
