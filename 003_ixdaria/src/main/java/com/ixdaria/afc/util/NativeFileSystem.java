package com.ixdaria.afc.util;

/**
 * The Windows file system calls of the native library (libraries, drive types, display names).
 * The client makes one only on Windows (EventBus.getNativeFileSystem).
 */
public class NativeFileSystem
{
	/** Whether the path is a Windows library (Documents, Pictures, ...). */
	public native boolean isLibrary(String path);

	/** The icon of a library as image file data. */
	public native byte[] getLibraryIcon(String path);

	/** The name Windows shows for a path such as \\?\Volume{...}\. */
	public native String toDisplayName(String path);

	/** The drive type of a root as the native layer numbers it: 3 a local disk, 1 a removable one. */
	public native int getDriveType(String path);
}
