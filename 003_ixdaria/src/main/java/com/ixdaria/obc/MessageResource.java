package com.ixdaria.obc;

import java.util.Locale;

/** A message resource whose keys come from nextSeq(); see BaseRes. */
public class MessageResource extends BaseRes
{
	public MessageResource()
	{
		super();
	}

	public MessageResource(Locale locale)
	{
		super(locale);
	}

	public MessageResource(String name)
	{
		super(name);
	}
}
