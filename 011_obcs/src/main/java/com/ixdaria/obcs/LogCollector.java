/*
 * Creates report sets over the folder of one application home. Each getter builds a new set on
 * every call, so a caller that needs a set again should keep it.
 */
package com.ixdaria.obcs;

import com.ixdaria.obx.core.AppHome;
import com.ixdaria.obx.rpt.JobReportSet;
import com.ixdaria.obx.rpt.QuotaReportSet;
import com.ixdaria.obx.rpt.StatisticReportSet;
import com.ixdaria.obx.rpt.UsageReportSet;

/**
 * Gathers the report sets of an application home for a report run.
 */
public class LogCollector
{
	protected final AppHome home;

	protected final ReportConfig config;

	protected final AppHome reportContext;

	public LogCollector(AppHome home, ReportConfig config)
	{
		this.home = home;
		this.config = config;
		// The report context is the same home object, so every set gets both the home folder and
		// the home itself.
		this.reportContext = home;
	}

	public JobReportSet getJobReportSet()
	{
		return new JobReportSet(home.getHomeDir(), reportContext);
	}

	public StatisticReportSet getStatisticReportSet()
	{
		return new StatisticReportSet(home.getHomeDir(), reportContext);
	}

	public UsageReportSet getUsageReportSet()
	{
		return new UsageReportSet(home.getHomeDir(), reportContext);
	}

	public QuotaReportSet getQuotaReportSet()
	{
		return new QuotaReportSet(home.getHomeDir(), reportContext);
	}
}
