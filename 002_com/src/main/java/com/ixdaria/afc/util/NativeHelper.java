package com.ixdaria.afc.util;

import com.ixdaria.ani.util.WinProcessInfo;

import java.util.List;

/**
 * Facts about the processes of this computer.
 */
public interface NativeHelper
{
	/**
	 * The processes whose executable has this file name (e.g. "java.exe"), case-insensitive.
	 */
	List<WinProcessInfo> getProcessInfo(String sExecutableName) throws Exception;
}
