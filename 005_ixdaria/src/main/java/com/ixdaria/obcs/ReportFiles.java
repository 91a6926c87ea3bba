package com.ixdaria.obcs;

import java.io.File;

/**
 * Where the report tasks keep their files.
 */
public class ReportFiles
{
	/**
	 * The lock file of a report in the report folder: NAME.lock.
	 */
	public static File getLockFile(File reportDir, String name)
	{
		return new File(reportDir, name + ".lock");
	}
}
