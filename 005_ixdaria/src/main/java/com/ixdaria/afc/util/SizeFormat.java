package com.ixdaria.afc.util;

import java.text.NumberFormat;

/**
 * Sizes in bytes as text with a binary unit (GB, MB, KB, bytes), one decimal.
 */
public class SizeFormat
{
	public static String formatSize(long size)
	{
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
		if (Math.abs(size) >= 1073741824L)
			return nf.format((double) size / 1073741824L) + " GB";
		if (Math.abs(size) >= 1048576L)
			return nf.format((double) size / 1048576L) + " MB";
		if (Math.abs(size) >= 1024L)
			return nf.format((double) size / 1024L) + " KB";
		return size + (size > 1 ? " bytes" : " byte");
	}
}
