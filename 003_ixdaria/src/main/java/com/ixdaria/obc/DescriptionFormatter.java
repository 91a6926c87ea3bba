/*
 * Builds localized text for counts and durations shown in the UI. Counts use the default locale's
 * number grouping followed by a singular or plural resource word, and durations use hour, minute
 * and second resource words.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.obc.ui.ObcUiResources;

import java.text.NumberFormat;

public class DescriptionFormatter
{
	public static String describeFiles(long filecnt)
	{
		NumberFormat formatter = NumberFormat.getInstance();

		String ret = formatter.format(filecnt) + " ";

		// The singular word is used for 1 and also for 0 or negative counts; only values above 1
		// take the plural.
		if (filecnt > 1)
			ret += ObcUiResources.resources.getMessage("FILES");
		else
			ret += ObcUiResources.resources.getMessage("FILE");

		return ret;
	}

	public static String describeDirectories(long dircnt)
	{
		NumberFormat formatter = NumberFormat.getInstance();

		String ret = formatter.format(dircnt) + " ";

		if (dircnt > 1)
			ret += ObcUiResources.resources.getMessage("DIRECTORIES");
		else
			ret += ObcUiResources.resources.getMessage("DIRECTORY");

		return ret;
	}

	public static String describeLinks(long linkcnt)
	{
		NumberFormat formatter = NumberFormat.getInstance();

		String ret = formatter.format(linkcnt) + " ";

		if (linkcnt > 1)
			ret += ObcUiResources.resources.getMessage("LINKS");
		else
			ret += ObcUiResources.resources.getMessage("LINK");

		return ret;
	}

	public static String describeDuration(long millis)
	{
		// The components are read as hours, minutes and seconds in that order, and a shorter array
		// ends the text early.
		int[] comps = DebugUtil.splitDuration(millis);

		if (comps.length < 1) return "";

		String ret = "";

		// Zero hours or minutes are left out but seconds always appear, with negatives clamped to
		// 0, e.g. [0, 5, 3] yields only the minute and second parts.
		if (comps[0] > 0) ret += Integer.toString(comps[0]) + " " + ObcUiResources.resources.getMessage("HOUR") + " ";

		if (comps.length < 2) return ret;

		if (comps[1] > 0) ret += Integer.toString(comps[1]) + " " + ObcUiResources.resources.getMessage("MINUTE") + " ";

		if (comps.length < 3) return ret;

		if (comps[2] < 0) comps[2] = 0;

		ret += Integer.toString(comps[2]) + " " + ObcUiResources.resources.getMessage("SECOND");

		return ret;
	}
}
