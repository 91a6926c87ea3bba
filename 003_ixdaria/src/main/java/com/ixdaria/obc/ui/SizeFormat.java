package com.ixdaria.obc.ui;

import com.ixdaria.obc.Platform;

import java.text.NumberFormat;
import java.util.regex.Pattern;

public class SizeFormat
{

	/**
	 * Six hex groups of 1 to 2 digits. The \1 backreference forces every separator to match the
	 * first one, ":" or "-".
	 */
	public static final Pattern macAddressPattern = Pattern.compile("[0-9A-Fa-f]{1,2}([:-])[0-9A-Fa-f]{1,2}(\\1[0-9A-Fa-f]{1,2}){4}");

	/**
	 * Created lazily on first use, in the default locale.
	 */
	protected static NumberFormat integerFormat = null;
	protected static NumberFormat decimalFormat = null;

	/**
	 * Only values above 1 take the plural, so both 0 and 1 use unitSingle.
	 */
	public static String formatUnits(long value, String unitSingle, String unitPlural)
	{
		String result = "";
		if (value < 0)
		{
			result += "-";
		}
		else
		{
			result += Long.toString(value);
		}
		result += " ";
		if (value > 1)
		{
			result += unitPlural;
		}
		else
		{
			result += unitSingle;
		}

		return result;
	}

	public static String formatDays(long days)
	{
		return formatUnits(days, ObcUiResources.resources.getMessage("DAY"), ObcUiResources.resources.getMessage("DAYS"));
	}

	/**
	 * Formats the specified number of files into a string for display in user
	 * interface components.
	 * Locale-sensitive decimal digits are used.
	 * 
	 * @param fileCount the number of files to format.
	 * @return the formatted string.
	 */
	public static String formatFileCount(long fileCount)
	{
		NumberFormat nf = NumberFormat.getInstance();
		String result = nf.format(fileCount) + " ";
		if (fileCount > 1)
		{
			result += ObcUiResources.resources.getMessage("FILES");
		}
		else
		{
			result += ObcUiResources.resources.getMessage("FILE");
		}

		return result;
	}

	public static String formatErrors(long errors)
	{
		return formatUnits(errors, ObcUiResources.resources.getMessage("UNIT_ERROR"), ObcUiResources.resources.getMessage("UNIT_ERRORS"));
	}

	public static String formatWarnings(long warnings)
	{
		return formatUnits(warnings, ObcUiResources.resources.getMessage("UNIT_WARNING"), ObcUiResources.resources.getMessage("UNIT_WARNINGS"));
	}

	public static String formatSize(long size)
	{
		if (decimalFormat == null)
		{
			decimalFormat = NumberFormat.getInstance();
			decimalFormat.setMaximumFractionDigits(1);
		}

		// Units are binary: 2^30, 2^20 and 2^10. The thresholds use the absolute value, so
		// negative sizes get the same unit. For example, 1536 gives "1.5 KB" in an English locale.
		if (Math.abs(size) >= 1073741824) /*GB*/
		{
			float gb = (float)size / (float)1073741824;
			return (decimalFormat.format(gb) + " GB");
		}
		else if (Math.abs(size) >= 1048576) /*MB*/
		{
			float mb = (float)size / (float)1048576;
			return (decimalFormat.format(mb) + " MB");
		}
		else if (Math.abs(size) >= 1024) /*KB*/
		{
			float kb = (float)size / (float)1024;
			return (decimalFormat.format(kb) + " KB");
		}
		// Only sizes above 1 take "bytes". For example, 1023 gives "1023 bytes" and 1 gives "1
		// byte".
		String unit = " byte";
		if (size > 1) unit += "s";

		return Long.toString(size) + unit;
	}

	/**
	 * Formats the specified size in bytes using a format which is
	 * suitable for use in the application user interface.
	 * <br>
	 * If the application is running on Windows, then this method will
	 * return the size in kilobytes.
	 * <br>
	 * Otherwise, it will call formatSize(long) and pass back
	 * the result.
	 *
	 * @param size the size in bytes.
	 *
	 * @return a String representing the size.
	 */
	public static String formatSizeForUi(long size)
	{
		if (Platform.isWindows)
		{
			return formatKb(size);
		}
		else
		{
			return formatSize(size);
		}
	}

	/**
	 * Formats a size in kilobytes.<br>
	 * <p><b>Side Effects:</b><br>
	 * This method instantiates an integerFormat member variable
	 * if necessary.
	 *
	 * @param size the size in bytes.
	 *
	 * @return a String representing the size.
	 */
	protected static String formatKb(long size)
	{
		if (integerFormat == null)
		{
			integerFormat = NumberFormat.getInstance();
			integerFormat.setMaximumFractionDigits(0);
		}
		// Integer division, then rounded up on any positive remainder. For example, 1024 gives 1
		// KB, 1025 gives 2 KB and 0 gives 0 KB.
		float kb = size / 1024;
		if (size % 1024 > 0)
		{
			kb += 1;
		}
		return integerFormat.format(kb) + " KB";
	}
}
