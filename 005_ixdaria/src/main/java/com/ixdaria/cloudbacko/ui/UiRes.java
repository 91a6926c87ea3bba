package com.ixdaria.cloudbacko.ui;

import com.ixdaria.obc.BaseRes;

/**
 * The texts of the client's user interface (bundle "com.ixdaria.cloudbacko.ui.UiRes").
 */
public class UiRes extends BaseRes
{
	public static final UiRes messages = new UiRes();

	public static final UiRes bundle = messages;

	private UiRes()
	{
		super();
	}
}
