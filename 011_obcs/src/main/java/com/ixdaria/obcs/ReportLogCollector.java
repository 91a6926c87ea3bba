/*
 * Extends the log collector so that reports and logs cover both the home's own directories and a
 * "rosLog" directory under the home, which mirrorDown fills with client logs from the server. The
 * constructor builds three directory lists in a fixed order, home first and then each rosLog
 * entry. The report getters build their arrays on the first call and cache them. The open methods
 * return the first match in list order, so a file that exists in both places opens from the home.
 * The list methods gather names from every directory and sort them.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.RegexPathFilter;
import com.ixdaria.afc.cloud.obs.ObsServerManager;
import com.ixdaria.cloudbacko.core.ObcRes;
import com.ixdaria.obx.core.AppHome;
import com.ixdaria.obx.rpt.JobReportSet;
import com.ixdaria.obx.rpt.QuotaReportSet;
import com.ixdaria.obx.rpt.StatisticReportSet;
import com.ixdaria.obx.rpt.UsageReportSet;
import com.ixdaria.obx.util.delete.DeleteLog;
import com.ixdaria.obx.util.delete.DeleteLogFilter;
import com.ixdaria.obx.util.integritycheck.IntegrityCheckLog;
import com.ixdaria.obx.util.integritycheck.IntegrityCheckLogFilter;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ReportLogCollector extends LogCollector
{
	/**
	 * Holds one entry, the rosLog directory; logDirs and logRoots are derived from it.
	 */
	private List<File> rosLogDirs = null;

	private List<File> logDirs = null;

	private List<File> logRoots = null;

	private JobReportSet[] jobReports = null;

	private StatisticReportSet[] statisticReports = null;

	private UsageReportSet[] usageReports = null;

	private QuotaReportSet[] quotaReports = null;

	public ReportLogCollector(AppHome home, ReportConfig config)
	{
		super(home, config);
		initLogDirs();
	}

	/**
	 * Server-side folder named by the English product-name resource, so the path does not depend
	 * on the UI locale.
	 */
	private String getClientLogDir()
	{
		return "db/ClientLogs/" + ObcRes.INSTANCE.getMessage("CBS_NAME", Locale.ENGLISH);
	}

	private File getRosLogDir()
	{
		return new File(home.getHomeDir(), "rosLog");
	}

	/**
	 * rosLogDirs must be filled first, because the other two lists copy from it. Each list is
	 * built only while it is still null.
	 */
	private void initLogDirs()
	{
		if (rosLogDirs == null)
		{
			rosLogDirs = new LinkedList<File>();
			rosLogDirs.add(getRosLogDir());
		}

		if (logDirs == null)
		{
			logDirs = new LinkedList<File>();
			logDirs.add(home.getHomeDir());
			for (File rosLogDir : rosLogDirs)
			{
				logDirs.add(rosLogDir);
			}
		}

		if (logRoots == null)
		{
			logRoots = new LinkedList<File>();
			logRoots.add(home.getLogDir());
			for (File rosLogDir : rosLogDirs)
			{
				logRoots.add(new File(rosLogDir, "log"));
			}
		}
	}

	public long mirrorDown(ObsServerManager pm) throws IOException, InterruptedException
	{
		// Mirrors the server's client-log folder into the local rosLog directory; the ".*" filter
		// matches every path. getCanonicalPath throws IOException if the local path cannot be
		// resolved.
		final String clientLogDir = getClientLogDir();
		final String rosLogDir = getRosLogDir().getCanonicalPath();
		long downloadSize = 0;

		// download client log
		downloadSize += pm.mirrorDown(ObsServerManager.getDefaultContext(), ObsServerManager.createDescription("MirrorDown from '" + clientLogDir + "' to '" + rosLogDir + "'"), clientLogDir, true, false, rosLogDir, true, false, null, false, new RegexPathFilter(true, true, ".*"));

		return downloadSize;
	}

	public ReportConfig getConfig()
	{
		return config;
	}

	/**
	 * Index 0 holds the home's own set, followed by one set per rosLog directory. The array is
	 * cached, so later changes to the directories are not picked up. The statistic, usage and
	 * quota getters follow the same pattern.
	 */
	public JobReportSet[] getJobReports()
	{
		if (jobReports == null)
		{
			List<JobReportSet> mergedReports = new LinkedList<JobReportSet>();
			mergedReports.add(getJobReportSet());
			for (File rosLogDir : rosLogDirs)
			{
				mergedReports.add(new JobReportSet(rosLogDir, reportContext));
			}

			jobReports = (mergedReports.toArray(new JobReportSet[mergedReports.size()]));
		}

		return jobReports;
	}

	public StatisticReportSet[] getStatisticReports()
	{
		if (statisticReports == null)
		{
			List<StatisticReportSet> mergedReports = new LinkedList<StatisticReportSet>();
			mergedReports.add(getStatisticReportSet());
			for (File rosLogDir : rosLogDirs)
			{
				mergedReports.add(new StatisticReportSet(rosLogDir, reportContext));
			}

			statisticReports = (mergedReports.toArray(new StatisticReportSet[mergedReports.size()]));
		}

		return statisticReports;
	}

	public UsageReportSet[] getUsageReports()
	{
		if (usageReports == null)
		{
			List<UsageReportSet> mergedReports = new LinkedList<UsageReportSet>();
			mergedReports.add(getUsageReportSet());
			for (File rosLogDir : rosLogDirs)
			{
				mergedReports.add(new UsageReportSet(rosLogDir, reportContext));
			}

			usageReports = (mergedReports.toArray(new UsageReportSet[mergedReports.size()]));
		}

		return usageReports;
	}

	public QuotaReportSet[] getQuotaReports()
	{
		if (quotaReports == null)
		{
			List<QuotaReportSet> mergedReports = new LinkedList<QuotaReportSet>();
			mergedReports.add(getQuotaReportSet());
			for (File rosLogDir : rosLogDirs)
			{
				mergedReports.add(new QuotaReportSet(rosLogDir, reportContext));
			}

			quotaReports = (mergedReports.toArray(new QuotaReportSet[mergedReports.size()]));
		}

		return quotaReports;
	}

	public List<String> searchLogs(String jobName)
	{
		// A null or empty name gives null rather than an empty list, so callers must handle both.
		if (jobName == null || "".equals(jobName))
		{
			return null;
		}
		else
		{
			List<String> results = new LinkedList<String>();
			for (File logRoot : logRoots)
			{
				// Results keep directory order, with home log names first, and are not sorted,
				// unlike the list methods below.
				List<String> searchResult = JobLog.toFileNames(JobLog.findLogFiles(logRoot, jobName));
				if (searchResult != null && searchResult.size() > 0)
				{
					results.addAll(searchResult);
				}
			}
			return results;
		}
	}

	public JobLog openLog(String fileName, String extension)
	{
		for (File logRoot : logRoots)
		{
			File logFile = JobLog.getLogFile(logRoot, fileName, extension, false);
			// The first existing file wins; null is returned when no root holds it.
			if (logFile.exists())
			{
				return new JobLog(home, logFile, fileName, extension);
			}
		}
		return null;
	}

	public List<String> searchIndexLogs(String jobName)
	{
		if (jobName == null || "".equals(jobName))
		{
			return null;
		}
		else
		{
			List<String> results = new LinkedList<String>();
			for (File logRoot : logRoots)
			{
				List<String> searchResult = IndexLog.toFileNames(IndexLog.findLogFiles(logRoot, jobName));
				if (searchResult != null && searchResult.size() > 0)
				{
					results.addAll(searchResult);
				}
			}
			return results;
		}
	}

	public IndexLog openIndexLog(String fileName, String extension)
	{
		for (File logRoot : logRoots)
		{
			File logFile = IndexLog.getLogFile(logRoot, fileName, extension, false);
			if (logFile.exists())
			{
				return new IndexLog(home, logFile, fileName, extension);
			}
		}
		return null;
	}

	public List<String> listIntegrityFiles(IntegrityCheckLogFilter reader)
	{
		List<String> files = new LinkedList<String>();
		for (File logDir : logDirs)
		{
			files.addAll(reader.listFiles(logDir));
		}
		// The merged names are sorted together, so a name found in two directories appears twice.
		Collections.sort(files);
		return files;
	}

	public IntegrityCheckLog openIntegrityCheck(String fileName)
	{
		for (File logDir : logDirs)
		{
			if (IntegrityCheckLog.getLogFile(logDir, fileName).exists())
			{
				// Opened with the home's log settings even when the file comes from the rosLog
				// directory.
				return new IntegrityCheckLog(logDir, fileName, home.getLogSettings());
			}
		}
		return null;
	}

	public List<String> listSummaryFiles(SummaryLogFilter summaryFilter)
	{
		List<String> files = new LinkedList<String>();
		for (File logDir : logDirs)
		{
			files.addAll(summaryFilter.listFiles(logDir));
		}
		Collections.sort(files);
		return files;
	}

	public SummaryLog openSummary(String fileName)
	{
		for (File logDir : logDirs)
		{
			if (SummaryLog.getLogFile(logDir, fileName).exists())
			{
				// "StorageAlert" maps to StorageAlertSummaryLog and any other found name maps to
				// RestoreDrillSummaryLog; only the directory is passed on, not the file name.
				return "StorageAlert".equals(fileName) ? new StorageAlertSummaryLog(null, logDir, null) : new RestoreDrillSummaryLog(null, logDir, null);
			}
		}
		return null;
	}

	public List<String> listDeleteFiles(DeleteLogFilter reader)
	{
		List<String> files = new LinkedList<String>();
		for (File logDir : logDirs)
		{
			files.addAll(reader.listFiles(logDir));
		}
		Collections.sort(files);
		return files;
	}

	public DeleteLog openDeleteLog(String fileName)
	{
		for (File logDir : logDirs)
		{
			if (DeleteLog.getLogFile(logDir, fileName).exists())
			{
				return new DeleteLog(logDir, fileName, home.getLogSettings());
			}
		}
		return null;
	}
}
