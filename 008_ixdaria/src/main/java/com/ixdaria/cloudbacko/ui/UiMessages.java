package com.ixdaria.cloudbacko.ui;

import com.ixdaria.obc.BaseRes;

/**
 * The texts of the client's restore and backup-set pages (bundle "com.ixdaria.cloudbacko.ui.UiMessages").
 */
public class UiMessages extends BaseRes
{
	public static final UiMessages bundle = new UiMessages();

	public static final UiMessages BUNDLE = bundle;

	private UiMessages()
	{
		super();
	}
}
