package com.ixdaria.afc.microsoft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.ixdaria.obcs.RedirectMessage;
import com.ixdaria.obcs.Volume;

/**
 * JNI interface of the Run Direct file system filter driver (FSRedirector / CBKFSRedirector):
 * the driver passes reads of registered files on the filtered volumes to this process, which
 * answers them. The native library is loaded by the subclass.
 */
public class FSRedirector
{
	/** The volumes of this computer, filled by loadVolumes. */
	protected List<Volume> volumes = new ArrayList<Volume>();

	/** Longer volume names first, so a volume mounted in a folder of another is found first. */
	protected static final Comparator<Volume> volumeComparator = new Comparator<Volume>()
	{
		public int compare(Volume a, Volume b)
		{
			return b.getDisplayName().length() - a.getDisplayName().length();
		}
	};

	/** Called by the native loadVolumes for each mounted volume. */
	protected void addVolume(String displayName, String deviceName)
	{
		volumes.add(new Volume(displayName, deviceName));
	}

	/** Lists the mounted volumes (display and device names) through addVolume. */
	protected native void loadVolumes();

	/** Connects to the driver; -1 when it cannot. */
	protected native long init(boolean is64Bit);

	protected native void addFilter(long handle, String deviceName);

	protected native void removeFilter(long handle, String deviceName);

	protected native void addFileRead(long handle, String devicePath);

	/** Stops redirecting the file; returns the path the driver had registered. */
	protected native String removeFileRead(long handle, String devicePath);

	/** Waits for the next read request of the driver and fills it in. */
	protected native void getMessage(long handle, RedirectMessage message);

	protected native void replyMessage(long handle, long messageHeader, long status, int length, byte[] data,
		boolean handled, int flags);

	protected native void enableRedirect(long handle);

	protected native void disableRedirect(long handle);

	protected native void removeRedirectList(long handle);

	protected native void destroy(long handle);
}
