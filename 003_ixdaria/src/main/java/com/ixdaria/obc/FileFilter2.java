package com.ixdaria.obc;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;

/**
 * The <code>Filter</code> is for defining a filtering condition for a backup
 * file. It is implements a list of wildcard, regular expression or literal
 * keyword, as sources for matching.
 */
public class FileFilter2
{

	private static PatternCompiler m_patternCompiler = new Perl5Compiler();
	private static PatternMatcher m_pmatch = new Perl5Matcher();

	/**
	 * Holds the pre-compiled pattern if mode is "Custom" (RegExp).
	 */
	private ArrayList m_compiledPatterns = new ArrayList(5);

	private String key;
	/**
	 * Name of the filter.
	 */
	private String name;

	/**
	 * Root of use directory interest. All pathnames start by comparing to
	 * topDir.
	 */
	private String topDir;

	/**
	 * Pattern matching schemes are: "Start with", "End with" or "Contain". or
	 * "Custom" for Regular Expression. When "Custom" is used, the patterns
	 * are regular expressions.
	 */
	private String matchMode;

	/**
	 * Include or exclude files captured by the <code>patterns</code>
	 */
	private boolean isInclude;

	/**
	 * When set, files that match no pattern get the opposite status.
	 */
	private boolean onlyFiles;

	/**
	 * Match with directory names.
	 */
	private boolean matchDirs;

	/**
	 * Match with file names.
	 */
	private boolean matchFiles;

	/**
	 * Source list for file matching.
	 */
	private ArrayList patterns;

	private boolean skipParentScan = false;

	public final static boolean debug = BackupLogger.debug || "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.profile.Filter.debug"));

	/**
	 * Construct a instance with fixed values.
	 */
	public FileFilter2()
	{
		this("-1", "Filter", "", "START_WITH", false, false, false, false, new ArrayList());
	}

	public FileFilter2(String key, String nm, String dir, String mode,
		boolean inc, boolean onlyF, boolean ifD, boolean ifF, ArrayList srcs)
	{
		this(key, nm, dir, mode, inc, onlyF, ifD, ifF, srcs, false);
	}

	public FileFilter2(String key, String nm, String dir, String mode,
		boolean inc, boolean onlyF, boolean ifD, boolean ifF,
		ArrayList srcs, boolean skipParentScan)
	{
		this.key = key;
		name = nm;
		topDir = dir;
		matchMode = mode;
		isInclude = inc;
		onlyFiles = onlyF;
		matchDirs = ifD;
		matchFiles = ifF;
		patterns = srcs;
		this.skipParentScan = skipParentScan;
	}

	public String getKey()
	{
		return key;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setTopDir(String topDir)
	{
		this.topDir = topDir;
	}

	public String getTopDir()
	{
		return topDir;
	}

	public void setMatchMode(String matchMode)
	{
		this.matchMode = matchMode;
	}

	public String getMatchMode()
	{
		return matchMode;
	}

	public void setInclude(boolean isInclude)
	{
		this.isInclude = isInclude;
	}

	public boolean isInclude()
	{
		return isInclude;
	}

	public boolean isExclude()
	{
		return !isInclude;
	}

	public void setOnlyFiles(boolean onlyFiles)
	{
		this.onlyFiles = onlyFiles;
	}

	public boolean isOnlyFiles()
	{
		return this.onlyFiles;
	}

	public void setMatchDirs(boolean matchDirs)
	{
		this.matchDirs = matchDirs;
	}

	public boolean isMatchDirs()
	{
		return matchDirs;
	}

	public void setMatchFiles(boolean matchFiles)
	{
		this.matchFiles = matchFiles;
	}

	public boolean isMatchFiles()
	{
		return matchFiles;
	}

	public void setPatterns(ArrayList patterns)
	{
		this.patterns = patterns;
		m_compiledPatterns.clear();
	}

	public ArrayList getPatterns()
	{
		return patterns;
	}

	public boolean matchesUnder(File path, String root, boolean ignoreCase)
	{
		if (path.toString().equalsIgnoreCase(""))
		{
			return false;
		}
		if (path.toString().equalsIgnoreCase(""))
		{
			return false;
		}

		if (!matchFiles && !matchDirs)
		{
			return false;
		}

		// if top directory is not defined, then match the pattern to all files
		//
		if (root.equals(""))
		{
			return true;
		}

		String srcPathname = path.toString();
		String topDirname = root;
		if (ignoreCase)
		{
			srcPathname = srcPathname.toLowerCase();
			topDirname = root.toLowerCase();
		}

		boolean IsSubPath = (topDirname.length() <= srcPathname.length() ? isUnderPath(path, topDirname) : false);

		if (IsSubPath)
		{

			String sPathRoot = com.ixdaria.afc.util.PathUtil.getRoot(topDirname);
			String sPathAnchor = com.ixdaria.afc.util.PathUtil.getRoot(srcPathname);

			if (sPathRoot != null && sPathRoot.equals(sPathAnchor))
			{
				String topVolume = com.ixdaria.afc.util.PathUtil.getVolumeName(topDirname);
				String srcVolume = com.ixdaria.afc.util.PathUtil.getVolumeName(srcPathname);

				return (topVolume == null ? srcVolume == null : topVolume.equals(srcVolume));
			}
			else
			{
				return true;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Get the status for the given string. Return value is -1 for no follow
	 * matches, 0 for include, 1 for exclude and 2 for a path under an include
	 * or only-files filter that matched no pattern.
	 */
	public int getStatus2(File path, boolean ignoreCase)
	{

		ArrayList tops;

		if ((path != null) && path.equals(new File(topDir)))
		{
			// Path is the top dir itself; a '*' pattern matches it
			boolean topDirMatched = false;
			ListIterator li = patterns.listIterator();
			while (li.hasNext())
			{
				String sPattern = (String)li.next();
				if ("*".equals(sPattern))
				{
					if (matchFiles && path.isFile())
					{
						topDirMatched = true;
					}
					else if (matchDirs && path.isDirectory())
					{
						topDirMatched = true;
					}
					if (topDirMatched)
					{
						return (isInclude ? 0 : 1);
					}
				}
			}
		}
		// If topDir is "*" or "", meaning no topDir, then check against all the paths
		// known to the system for matching.
		//
		if ("*".equals(topDir) || "".equals(topDir))
		{
			tops = com.ixdaria.afc.util.FileSystemUtil.getRoots();
		}
		else
		{
			tops = new ArrayList();
			tops.add(topDir);
		}

		if (path == null)
		{
			return -1;
		}

		int includeLevel = (-1); // no specific top level was matched

		for (int m = 0; m < tops.size(); m++)
		{
			if (this.matchesUnder(path, (String)tops.get(m), ignoreCase) == false)
			{
				continue; // Not a valid top before processing the list of
				// filter pattens.
			}

			// for include, level should be more than 1 regardless of any
			// matching
			//
			if (this.isInclude || this.onlyFiles)
			{
				includeLevel = 2;
			}

			// convert form File to String for file matching

			String tk = path.isFile() ? path.getName() : path.getName();

			boolean testFile = path.isFile();

			// Custom mode: the patterns are regular expressions
			if (this.matchMode.equals("CUSTOM"))
			{

				if (m_compiledPatterns.size() == 0)
				{
					for (Iterator i = this.patterns.iterator(); i.hasNext();)
					{
						String aRegExp = (String)i.next();
						Pattern pat;

						try
						{
							pat = m_patternCompiler.compile(aRegExp);
							m_compiledPatterns.add(pat);
						}
						catch (MalformedPatternException ex)
						{
							// invalid expressions are skipped
						}
					}
				} // for each RegExp defined

				Iterator it2 = m_compiledPatterns.iterator();
				while (it2.hasNext())
				{
					Pattern selPat = (Pattern)it2.next();
					BackupLogger.log("[Filter.getStatus] RegExp checking.... Pattern='" + selPat.getPattern() + "'");

					if (this.matchFiles)
					{
						if (testFile)
						{
							if (m_pmatch.matches(tk, selPat))
							{
								if (this.isInclude)
								{
									return 0;
								}
								else
								{
									return 1;
								}
							} // if match true
							else // if match failed
							{
								BackupLogger.log("[Filter.getStatus] RegExp not matched. Pattern='" + selPat.getPattern() + "'");
							}
						} // if not a file then it is a directory match
						// therefore continue search for match...
					}

					if (this.matchDirs)
					{
						String testDirname = (path.isDirectory() ? path.getAbsolutePath() : path.getParent());

						// Check if it is a match for the entire pathname
						// before stepping through each directory path part.
						if (testDirname != null && m_pmatch.matches(testDirname, selPat))
						{
							if (this.isInclude)
							{
								return 0;
							}
							else
							{
								return 1;
							}
						}
						else if (!skipParentScan)
						{
							String testName;
							File topDirAsFile = new File(tops.get(m).toString());

							// Now for all names of the containing
							// directories...
							File evalAsFile = path; // file or directory
							while (evalAsFile != null)
							{
								if (!evalAsFile.isFile())
								{
									if (evalAsFile.equals(topDirAsFile))
									{
										break; // No point checking above
										// top dir
									}

									testName = evalAsFile.getName();
									if (testName != null && m_pmatch.matches(testName, selPat))
									{

										if (this.isInclude)
										{
											return 0;
										}
										else
										{
											return 1;
										}
									}
								} // if is directory to compare
								evalAsFile = evalAsFile.getParentFile();
							}// for each level's path part to compare
						}// if !skipParentScan
					}// if matching directories
				} // for each of the compiled patterns
				continue; // no pattern matched under this top directory

			} // If Custom match mode...
			// Not custom mode
			for (Iterator i = this.patterns.iterator(); i.hasNext();)
			{
				String aPattern = (String)i.next();

				if (this.matchFiles)
				{
					if (testFile)
					{
						if (this.matchesPattern(tk, aPattern))
						{
							// matched any of the give patterns, return include or
							// not based on the setting

							if (debug)
							{
								BackupLogger.debug("Filter", "getStatus(File, boolean)", "sFilename='" + tk + "' sPattern='" + aPattern + "' ReturnStatus='" + (this.isInclude ? 0 : 1)
									+ "'");
							}
							return (this.isInclude ? 0 : 1);
						} // if match true
					} // if not a file then it is a directory match
					// therefore continue search for match...
				}

				if (this.matchDirs)
				{
					String testName;
					File topDirAsFile = new File(tops.get(m).toString());

					// Now for all names of the containing directories...
					File evalAsFile = path; // file or directory
					while (evalAsFile != null)
					{
						if (!evalAsFile.isFile())
						{
							if (evalAsFile.equals(topDirAsFile))
							{
								break; // no point checking above top dir
							}

							testName = evalAsFile.getName();
							if (testName != null && this.matchesPattern(testName, aPattern))
							{

								// matched any of the give patterns, return include or
								// not based on the setting

								if (debug)
								{
									BackupLogger.debug("Filter", "getStatus(File, boolean)", "sDirName='" + testName + "' sPattern='" + aPattern + "' ReturnStatus='"
										+ (this.isInclude ? 0 : 1) + "'");
								}

								return (this.isInclude ? 0 : 1);
							} // if match found
						} // if is directory to compare
						evalAsFile = evalAsFile.getParentFile();
					}// for each level's path part to compare
				}// if matching directories
			}// for each of the patterns
		}// for each root directory

		if (includeLevel == (-1))
		{
			if (debug)
			{
				com.ixdaria.obc.core.BackupLogger.debug(
					"Filter", "getStatus(File, boolean)", "ReturnStatus='-1'");
			}

			return (-1); // no matches
		}

		if (debug)
		{
			BackupLogger.debug("Filter", "getStatus(File, boolean)",
				"Path='" + path.getPath() + "' isDir=" + path.isDirectory() + "" + matchDirs + "' bOnly="
					+ onlyFiles + "' bInclude=" + (isInclude ? 1 : 0) + "' iStatus=" + includeLevel + "'");
		}

		if (path.isDirectory() && !matchDirs)
		{
			return includeLevel; // included if all containing dirs matched
		}

		if (path.isFile())
		{
			if (onlyFiles)
			{
				// a file that matched no pattern gets the opposite status
				return (isInclude ? 1 : 0);
			}
			else
			{
				return (-1);
			}
		}

		return includeLevel;
	} // getStatus()

	/**
	 * Match the pattern to a string.
	 * 
	 * @param testName
	 *            String to match, make sure this is not null. This is a file
	 *            or directory name.
	 * 
	 * @param sPattern
	 *            string which contains a wildcard character or a literal
	 *            string.
	 */
	private boolean matchesPattern(String testName, String sPattern)
	{
		// if any file is to be filltered then no matter as to what kind of the
		// value of testName. Thereforce check and return immediately.
		if ("*".equals(sPattern))
		{
			return true;
		}

		if (AppConfig.caseInsensitive)
		{
			sPattern = sPattern.toLowerCase();
			testName = testName.toLowerCase();
		}

		if (matchMode.equals("START_WITH"))
		{
			String p1 = com.ixdaria.afc.util.StringUtil.stripSuffix(sPattern, "*");
			return (testName.startsWith(p1));
		}
		else if (matchMode.equals("END_WITH"))
		{
			String p1 = com.ixdaria.afc.util.StringUtil.replaceWildcards(sPattern, "");
			return testName.endsWith(p1);
		}
		else if (matchMode.equals("CONTAIN"))
		{
			String p1 = com.ixdaria.afc.util.StringUtil.stripSuffix(sPattern, "*");
			return (testName.indexOf(com.ixdaria.afc.util.StringUtil.replaceWildcards(p1, "")) != (-1));
		}

		return false;
	}

	/**
	 * Get the status for the given string. Return value is -1 for no follow
	 * matches, 0 for include, 1 for exclude and 2 for a partial match.
	 */
	public static int getListStatus(ArrayList list, File path)
	{
		return getListStatus(list, path, Platform.isWindows);
	}

	public static int getListStatus(ArrayList list,
		File path, boolean ignoreCase)
	{
		int i, lvl = (-1), status = (-1);

		for (i = 0; (list != null && i < list.size()); i++)
		{
			FileFilter2 filter = (FileFilter2)list.get(i);
			int filterStatus = filter.getStatus2(path, ignoreCase);

			if (debug)
			{
				BackupLogger.debug("Filter", "getStatus(ArrayList, File, boolean)", "Path='" + path.getPath() + "' Filter='" + filter.toString() + "' TopDir='" + filter.getTopDir()
					+ "' iStatus='" + filterStatus + "'");
			}
			// to resolve conflict, the nearest top directory will rule the
			// result
			int length = filter.getTopDir().length();

			if (filterStatus == (-1))
			{
				continue;
			}
			if (filterStatus == 2 && (status != 0 && status != 1))
			{
				status = 2;
			}
			else if (filterStatus == 0 && (lvl < length))
			{
				lvl = length;
				status = 0;
			}
			else if (filterStatus == 1 && (lvl < length))
			{
				lvl = length;
				status = 1;
			}
		}

		if (debug)
		{
			com.ixdaria.obc.core.BackupLogger.debug("Filter",
				"getStatus(ArrayList, File, boolean)",
				"Path='" + path.getPath() + "' ReturnStatus='" + status + "'");
		}

		return status;
	}

	/**
	 * Check if the given path is covered by some filter under the list.
	 * 
	 */
	public static boolean isCoveredBy(ArrayList list, String path)
	{
		File file = new File(path);
		return matchesAny(list, file);
	}

	/**
	 * Check if the given path is covered by some filter under the list.
	 * 
	 */
	public static boolean matchesAny(ArrayList list, File file)
	{
		for (int i = 0; (i < list.size()); i++)
		{
			FileFilter2 filter = (FileFilter2)list.get(i);
			if (filter.isInTopDir(file))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if the given path lies above or under the top directory of an
	 * include or only-files filter. Files always give false.
	 */
	public boolean isInTopDir(File path)
	{
		String sPath = path.getAbsolutePath();
		// ignore the floppy drive roots A:\ and B:\
		if (Platform.isWindows && sPath.length() == 3)
		{
			char[] cPath = sPath.toCharArray();
			if (cPath[1] == ':' && cPath[2] == '\\' && (cPath[0] == 'a' || cPath[0] == 'A' || cPath[0] == 'b' || cPath[0] == 'B'))
			{
				return false;
			}
		}

		if (path.isFile())
		{
			return false;
		}

		String s1, s2;

		if (AppConfig.caseInsensitive)
		{
			s1 = sPath.toLowerCase();
			s2 = topDir.toLowerCase();
		}
		else
		{
			s1 = sPath;
			s2 = topDir;
		}

		if ((s1.startsWith(s2) == false) && (s2.startsWith(s1) == false))
		{
			return false;
		}
		else if (!this.isInclude && !this.onlyFiles)
		{
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @return a string representation for this object.
	 */
	public String toString()
	{
		return name;
	}

	/**
	 * Get one look up for the given ArrayList, to verify the name filter that
	 * is good for using.
	 * 
	 * @param list
	 *            list of filter object, may not be null for the will through a
	 *            exception
	 * @param mask
	 *            the original text used to create the unique name
	 */
	public static String uniqueName(ArrayList list, String mask)
	{
		HashMap map = new HashMap(list.size());
		int i;

		for (i = 0; (i < list.size()); i++)
		{
			map.put(((FileFilter2)list.get(i)).getName(), "");
		}

		i = 0;
		while (map.containsKey(mask + i))
		{
			i++;
		}

		return mask + i;
	}

	/**
	 * Copies the pattern list; the pattern strings are shared.
	 */
	public Object clone()
	{
		ArrayList clonedPatterns = new ArrayList();
		for (Iterator i = this.patterns.iterator(); i.hasNext();)
		{
			clonedPatterns.add((String)i.next());
		}

		FileFilter2 clone = new FileFilter2(key, name, topDir, matchMode, isInclude, onlyFiles,
			matchDirs, matchFiles, clonedPatterns, skipParentScan);
		return clone;
	}

	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof FileFilter2)
		{
			FileFilter2 filter = (FileFilter2)obj;
			return (key.equals(filter.getKey())
				&& name.equals(filter.getName())
				&& topDir.equals(filter.getTopDir())
				&& matchMode.equals(filter.getMatchMode())
				&& isInclude == filter.isInclude()
				&& onlyFiles == filter.isOnlyFiles()
				&& matchDirs == filter.isMatchDirs()
				&& matchFiles == filter.isMatchFiles()
				&& patterns.equals(filter.getPatterns()) && skipParentScan == filter.isSkipParentScan());
		}
		return false;
	}

	public boolean isSkipParentScan()
	{
		return skipParentScan;
	}

	private boolean isUnderPath(File path, String sUnderPath)
	{
		if (path == null || sUnderPath == null)
		{
			return false;
		}
		String sPath = path.getPath();
		if (Platform.isWindows)
		{
			if (sPath.equalsIgnoreCase(sUnderPath))
			{
				return true;
			}
			String sFullPath = path.getAbsolutePath();
			if ((sFullPath.length() == 3) && (sFullPath.charAt(1) == ':') && (sFullPath.charAt(2) == '\\') && (sUnderPath.length() == 2) && (sUnderPath.charAt(1) == ':'))
			{
				// drive letter
				StringBuffer sb = new StringBuffer();
				sb.append(sUnderPath);
				sb.append(File.separator);
				return (sPath.equalsIgnoreCase(sb.toString()));
			}
		}
		else if (Platform.isNetWare)
		{
			if (sPath.equalsIgnoreCase(sUnderPath))
			{
				return true;
			}
		}
		else
		{
			if (sPath.equals(sUnderPath))
			{
				return true;
			}
		}
		return isUnderPath(path.getParentFile(), sUnderPath);
	}
}
