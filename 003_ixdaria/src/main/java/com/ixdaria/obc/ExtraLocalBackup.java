/*
 * Holds the settings of an extra local backup copy: an on/off flag, auto-run, a destination
 * folder, verify, compress, and a purge rule made of a unit and a count. isEnabled and isAutoRun
 * pass the stored flags through product and platform checks, so a getter can return something
 * other than what was set. equals compares the effective enabled flag and the remaining settings,
 * leaving out auto-run, skip-offsite and the profile. clone copies every field, including
 * skipOffsite.
 */
package com.ixdaria.obc;

import java.io.File;

import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.core.AppConfig;

public class ExtraLocalBackup
{
	/**
	 * Chosen once per platform in the static block below; setLocalPath falls back to it when given
	 * an empty path.
	 */
	public static String defaultPath = "";
	private AppConfig profile;
	private boolean enabled;
	private boolean autoRun;
	private String localPath;
	private boolean verify;
	private boolean compress;

	static
	{
		if (Platform.isWindows)
		{
			defaultPath = "C:\\LocalBackup";
		}
		else if (Platform.isNetWare)
		{
			defaultPath = "SYS:\\LocalBackup";
		}
		else
		{
			defaultPath = "/LocalBackup";
		}
	}

	public ExtraLocalBackup(AppConfig profile)
	{
		// Arguments in order: disabled, auto-run on, platform default path, verify off, compress
		// on, purge off, retention of 7 DAYS.
		this(profile, false, true, defaultPath, false, true,
			false, "DAYS", 7);
	}

	public ExtraLocalBackup(AppConfig profile, boolean enabled, boolean autoRun,
		String localPath, boolean verify, boolean compress,
		boolean purge, String retentionUnit, int retentionCount)
	{
		this.profile = profile;
		this.enabled = enabled;
		this.autoRun = autoRun;
		this.localPath = localPath;
		this.verify = verify;
		this.compress = compress;
		this.purge = purge;
		this.retentionUnit = retentionUnit;
		this.retentionCount = retentionCount;
	}

	/** When set, a run with the local copy on skips the offsite backup. */
	private boolean skipOffsite = false;

	public boolean isSkipOffsite()
	{
		return skipOffsite;
	}

	public void setSkipOffsite(boolean skipOffsite)
	{
		this.skipOffsite = skipOffsite;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		// Returns false whenever the product lacks extra local backup support, whatever setEnabled
		// stored.
		if (AppConfig.getProduct().isExtraLocalBackupSupported())
		{
			return enabled;
		}
		return false;
	}

	public void setAutoRun(boolean autoRun)
	{
		this.autoRun = autoRun;
	}

	public boolean isAutoRun()
	{
		// A platform-wide auto-run switch overrides the stored flag.
		if (Platform.isAutoRunDisabled)
		{
			return false;
		}
		return autoRun;
	}

	public void setLocalPath(String path)
	{
		// Only "" is tested, so an empty string resets the path to the platform default while null
		// is stored as given.
		if (!"".equals(path))
		{
			localPath = path;
		}
		else
		{
			localPath = defaultPath;
		}
	}

	public String getLocalPath()
	{
		return localPath;
	}

	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof ExtraLocalBackup)
		{
			ExtraLocalBackup elb = (ExtraLocalBackup)obj;
			// Compares through the getters, so two objects with different stored enabled flags are
			// equal when the product check makes both false.
			return (isEnabled() == elb.isEnabled()
				&& StringUtil.isEqual(getLocalPath(), elb.getLocalPath())
				&& isCompress() == elb.isCompress()
				&& isPurge() == elb.isPurge()
				&& isVerify() == elb.isVerify()
				&& StringUtil.isEqual(getRetentionUnit(), elb.getRetentionUnit())
				&& getRetentionCount() == elb.getRetentionCount());
		}
		return false;
	}

	public String toString()
	{
		return "Extra Local Backup";
	}

	public void setVerify(boolean verify)
	{
		this.verify = verify;
	}

	public boolean isVerify()
	{
		return this.verify;
	}

	public void setCompress(boolean compress)
	{
		this.compress = compress;
	}

	public boolean isCompress()
	{
		return this.compress;
	}

	/**
	 * Rejects a name that contains the other platform's separator: with a backslash separator any
	 * '/' fails, otherwise any '\' fails. For example "a/b" is invalid on Windows but valid on
	 * Linux. A null name throws NullPointerException.
	 */
	public static boolean isValidDirName(String dirName)
	{
		String winSeperator = "\\";
		String nonWinSeperator = "/";

		if (winSeperator.equals(File.separator))
		{
			if (dirName.indexOf(nonWinSeperator) != -1)
			{
				return false;
			}
		}
		else
		{
			if (dirName.indexOf(winSeperator) != -1)
			{
				return false;
			}
		}

		return true;
	}

	private boolean purge;

	public void setPurge(boolean purge)
	{
		this.purge = purge;
	}

	public boolean isPurge()
	{
		return this.purge;
	}

	private String retentionUnit;

	public void setRetentionUnit(String retentionUnit)
	{
		this.retentionUnit = retentionUnit;
	}

	public String getRetentionUnit()
	{
		return this.retentionUnit;
	}

	private int retentionCount;

	public void setRetentionCount(int retentionCount)
	{
		this.retentionCount = retentionCount;
	}

	public int getRetentionCount()
	{
		return this.retentionCount;
	}

	public Object clone()
	{
		// Passes the raw fields rather than isEnabled and isAutoRun, so the copy keeps the stored
		// flags; skipOffsite is set afterwards because the constructor takes no argument for it.
		ExtraLocalBackup rtn = new ExtraLocalBackup(this.profile, this.enabled, this.autoRun,
			this.localPath, this.verify, this.compress, this.purge, this.retentionUnit,
			this.retentionCount);
		rtn.setSkipOffsite(this.skipOffsite);
		return rtn;
	}
}
