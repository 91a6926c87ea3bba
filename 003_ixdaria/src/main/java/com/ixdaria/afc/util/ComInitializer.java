package com.ixdaria.afc.util;

/**
 * Windows COM set-up of the calling thread, done by the native helper library that WindowsUtil
 * loads (Windows only).
 */
public class ComInitializer
{
	static
	{
		// loads the native helper library where it is available
		if (WindowsUtil.available)
			new WindowsUtil();
	}

	public native int CoInitializeEx(int coInit);

	public native void CoUninitialize();
}
