package com.ixdaria.cloudbacko.ui;

import com.ixdaria.obc.BaseRes;

/**
 * The texts of the client's explorer and restore trees (bundle "com.ixdaria.cloudbacko.ui.Messages").
 */
public class Messages extends BaseRes
{
	public static final Messages bundle = new Messages();

	public static final Messages BUNDLE = bundle;

	private Messages()
	{
		super();
	}
}
