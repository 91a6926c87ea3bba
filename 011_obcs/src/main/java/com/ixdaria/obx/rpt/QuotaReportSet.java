package com.ixdaria.obx.rpt;

import com.ixdaria.obx.core.AppHome;

import java.io.File;

/**
 * The quota reports kept under one log folder (the home's own or a mirrored server's).
 */
public class QuotaReportSet
{
	private final File dir;

	private final AppHome context;

	public QuotaReportSet(File dir, AppHome context)
	{
		this.dir = dir;
		this.context = context;
	}
}
