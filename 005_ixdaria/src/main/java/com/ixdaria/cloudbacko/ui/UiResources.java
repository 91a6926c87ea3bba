package com.ixdaria.cloudbacko.ui;

import com.ixdaria.obc.BaseRes;

/**
 * The texts of the client's restore pages (bundle "com.ixdaria.cloudbacko.ui.UiResources").
 */
public class UiResources extends BaseRes
{
	public static final UiResources messages = new UiResources();

	private UiResources()
	{
		super();
	}
}
