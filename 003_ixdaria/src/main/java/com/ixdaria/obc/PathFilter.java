package com.ixdaria.obc;

import java.io.File;
import java.util.List;

/** Path tests against a list of selected paths. */
public class PathFilter
{
	/**
	 * True when path is one of paths or lies below one of them (case-insensitive where the
	 * platform's paths are).
	 */
	public static boolean isCoveredBy(List paths, String path)
	{
		if (paths == null || path == null)
			return false;
		String p = Platform.caseInsensitive ? path.toLowerCase() : path;
		for (int i = 0; i < paths.size(); i++)
		{
			String s = (String) paths.get(i);
			if (s == null || s.length() == 0)
				continue;
			if (Platform.caseInsensitive)
				s = s.toLowerCase();
			if (p.equals(s))
				return true;
			String prefix = s.endsWith(File.separator) ? s : s + File.separator;
			if (p.startsWith(prefix))
				return true;
		}
		return false;
	}
}
