/*
 * Drives a native file-system redirector so that reads of registered VM files are answered from
 * RedirectFile objects. Construction loads the native library, restarts the driver service, sorts
 * the known volumes and obtains a native handle. addRedirectFiles then registers each VM file
 * under its device-name path, adds one volume filter per device, and records the file in
 * filesByPath under the upper-cased path. run, meant for its own thread, fetches read requests
 * from the driver, serves each from the matching RedirectFile and replies, until requestStop is
 * seen or an empty path arrives, then tears down redirection and filters. resumeVm and removeVm
 * unregister files and drop a group from vmGroups once its last VM leaves; shutdown frees the
 * handle and stops the service.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.microsoft.FSRedirector;
import com.ixdaria.afc.microsoft.MSHyperVMgr;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.afc.microsoft.MSVMManager;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.cloudbacko.core.ObcRes;
import com.ixdaria.core.Environment;
import com.ixdaria.obx.core.restore.file.RestoreJobControl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class RunDirectRedirector extends FSRedirector implements Runnable
{
	/**
	 * Read once at class load, so setting the property later has no effect.
	 */
	public final static boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.cloudbacko.core.backup.hyperv.debug"));

	public final static boolean traceEnabled = MSVMManager.debug || debug;

	/**
	 * Shared by all instances so the JNI library is loaded at most once per JVM.
	 */
	private static boolean nativeLoaded = false;

	/**
	 * Set only after a full successful pass of initDriver; later calls skip the registry check and
	 * service cycle.
	 */
	private static boolean driverInstalled = false;

	private boolean running = false;

	/**
	 * Volatile so the run loop on another thread sees the write made by requestStop.
	 */
	private volatile boolean stopRequested = false;

	/**
	 * Keys are device-form paths in upper case, which makes lookups case-insensitive; every access
	 * in this class synchronizes on this map.
	 */
	public HashMap<String, RedirectFile> filesByPath = new HashMap<String, RedirectFile>();

	public ArrayList<RunDirectVmGroup> vmGroups = new ArrayList<RunDirectVmGroup>();

	private long handle;

	/**
	 * Device names that already have a filter on the handle, so each device gets one addFilter
	 * call; run removes them all when it exits.
	 */
	private ArrayList<String> filterNames;

	private long pendingCount;

	private long retryCount;

	private RunDirectVmManager vmManager;

	private RunDirectConfig config;

	public RunDirectRedirector(RunDirectVmManager vmManager, RunDirectConfig config) throws MSVMExpt.FailLoadNativeDll, MSVMExpt.UnableToLoadLibrary, IOException, InterruptedException
	{
		// Checked before anything native is touched.
		if (!MSHyperVMgr.isRunDirectSupported())
			throw new RuntimeException("This platform, " + SystemInfo.osName + ", does not support Hyper-V Run Direct!");

		filterNames = new ArrayList<String>();
		pendingCount = 0;
		retryCount = 0;

		this.vmManager = vmManager;
		this.config = config;

		loadNativeLibrary();
		// Stopping first means the start below begins from a stopped service; startDriverService
		// throws if net start writes anything to its error output.
		stopDriverService();
		startDriverService();

		loadVolumes();
		// Order matters because findVolume returns the first volume whose display name prefixes
		// the path, so volumeComparator decides which volume wins when names nest.
		Collections.sort(volumes, volumeComparator);

		handle = init(SystemInfo.is64Bit);

		// A handle of -1 means native initialisation failed.
		if (handle == -1)
			throw new IOException("Cannot load FSRedirector");
	}

	/**
	 * One-time check that the driver service is registered, followed by a start and stop cycle;
	 * class-level synchronization stops concurrent callers from running it twice.
	 */
	public synchronized static void initDriver(String dest) throws MSVMExpt.FailLoadNativeDll, MSVMExpt.UnableToLoadLibrary, IOException, InterruptedException
	{
		if (!driverInstalled)
		{
			final Environment OS = Environment.getInstance();
			// Selects which service, registry key and .sys file name apply to this environment.
			boolean flag = OS instanceof StandardEnvironment;

			// When the ImagePath lookup returns an empty string the driver counts as not
			// installed, and the error names the install batch file under dest\bin and the .sys
			// file to install.
			if ("".equals(Environment.getRegistry().getRegistryString(flag ? "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\FSRedirector\\ImagePath" : "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\CBKFSRedirector\\ImagePath")))
			{
				File tempDir = new File(dest, "bin");
				File f = new File(tempDir, "InstallFSRedirector.bat");

				throw new IOException(
						ObcRes.messages.getMessage("HYPERV_INSTALL_DRIVER",
								f.getAbsolutePath(), (flag ? "FSRedirector.sys" : "CBKFSRedirector.sys")));
			}

			loadNativeLibrary();
			stopDriverService();
			startDriverService();
			// Leaves the service stopped; the constructor starts it again when a redirector is
			// created.
			stopDriverService();

			// Set only after every step succeeded, so a failed attempt is retried on the next
			// call.
			driverInstalled = true;
		}
	}

	/**
	 * Has the VM create its redirect files, then registers each one with the driver under its
	 * device path and in filesByPath so run can serve reads for it.
	 */
	public void addRedirectFiles(VmInstance vm, RestoreJobControl obxJobCtrl) throws IOException
	{
		vm.createRedirectFiles(obxJobCtrl);
		for (RedirectFile rf : vm.getRedirectFiles())
		{
			String path = rf.getPath();

			// UNC paths are rejected before any volume lookup.
			if (path.startsWith("\\\\"))
				throw new IOException("Path " + path + " not support");

			Volume v = findVolume(path);
			String displayName = v.getDisplayName();
			String deviceName = v.getDeviceName();

			if (!filterNames.contains(deviceName))
			{
				addFilter(handle, deviceName);
				filterNames.add(deviceName);
			}

			// Both names end in a backslash so the prefix swap keeps the separator between volume
			// and relative path.
			if (!displayName.endsWith("\\"))
				displayName += "\\";

			if (!deviceName.endsWith("\\"))
				deviceName += "\\";

			// A case-insensitive prefix match swaps the display prefix for the device prefix;
			// otherwise every exact occurrence is replaced. Example: display "D:" and device
			// "\Device\X" become "D:\" and "\Device\X\", so "d:\vm\a.vhdx" maps to
			// "\Device\X\vm\a.vhdx".
			String redirectPath = path.regionMatches(true, 0, displayName, 0, displayName.length()) ? deviceName + path.substring(displayName.length()) : path.replace(displayName, deviceName);

			addFileRead(handle, redirectPath);
			synchronized (filesByPath)
			{
				// Upper-casing here matches run, which upper-cases the path the driver reports
				// before the lookup.
				filesByPath.put(redirectPath.toUpperCase(), rf);
			}
		}
	}

	/**
	 * Unregisters each VM file from the driver, deletes its local file and drops its map entry;
	 * the key comes from what removeFileRead returns, not from the computed device path.
	 */
	public void removeRedirectFiles(VmInstance vm)
	{
		for (RedirectFile rf : vm.getRedirectFiles())
		{
			String path = rf.getPath();
			String devicePath = toDevicePath(path);

			String redirectPath = removeFileRead(handle, devicePath);
			FileUtil.delete(new File(path));

			synchronized (filesByPath)
			{
				filesByPath.remove(redirectPath.toUpperCase());
			}
		}
	}

	public boolean isIdle()
	{
		synchronized (filesByPath)
		{
			// Idle means no registered files and no running groups, both checked under the map
			// lock.
			return filesByPath.isEmpty() && vmGroups.isEmpty();
		}
	}

	/**
	 * Each VM gets a snapshot named "Run Direct" before it starts, the same name resumeVm later
	 * removes; the group is added only after every VM started, so a failure midway leaves it out
	 * of vmGroups.
	 */
	public void startVmGroup(RunDirectVmGroup group, RestoreJobControl obxJobCtrl) throws IOException, InterruptedException
	{
		for (VmInstance vm : group.getVms())
		{
			String vmSnapshotName = "Run Direct";
			vmManager.createSnapshot("localhost", vm.getVmId(), vmSnapshotName);
			String msg = ObcRes.messages.getMessage("HYPERV_START_VM", vm.getDisplayName());
			obxJobCtrl.listener.logInfo(msg);
			obxJobCtrl.listener.postMessage(msg, "", 0);
			vmManager.startVm("localhost", vm.getVmId());
		}

		vmGroups.add(group);
	}

	/**
	 * Matches display names case-insensitively as prefixes, in list order; returns null when no
	 * volume matches.
	 */
	public Volume findVolume(String path)
	{
		for (Volume v : volumes)
		{
			if (path.toUpperCase().startsWith(v.getDisplayName().toUpperCase()))
				return v;
		}

		return null;
	}

	/**
	 * Runs net start for the service that fits the environment; any line on error output counts as
	 * failure, and all lines are joined into the message.
	 */
	private static synchronized void startDriverService() throws IOException, InterruptedException
	{
		final Environment OS = Environment.getInstance();
		String name = OS instanceof StandardEnvironment ? "FSRedirector" : "CBKFSRedirector";
		String command = "net start " + name;
		HandleProcess hp = CommandRunner.execute(command, null, null);

		Collection<String> output = hp.getErrorOutput();
		if (!output.isEmpty())
		{
			String msg = "Failed to open driver. Error = ";
			String detailMsg = "";

			for (Iterator<String> it = output.iterator(); it.hasNext();)
			{
				final String detail = it.next();
				detailMsg = detailMsg + detail;
			}

			// On legacy Windows, error output containing 577 gets the patch-install message
			// instead of the raw text.
			if (SystemInfo.isLegacyWindows)
			{
				if (detailMsg.indexOf("577") != -1)
				{
					throw new IOException(ObcRes.messages.getMessage("HYPERV_INSTALL_PATCH_3033929"));
				}
			}

			throw new IOException(msg + detailMsg);
		}
	}

	/**
	 * The process result is not inspected, so a failed stop does not throw here.
	 */
	private static synchronized void stopDriverService() throws IOException, InterruptedException
	{
		final Environment OS = Environment.getInstance();
		String name = OS instanceof StandardEnvironment ? "FSRedirector" : "CBKFSRedirector";
		String command = "net stop " + name;
		HandleProcess hp = CommandRunner.execute(command, null, null);
	}

	/**
	 * On non-Windows it throws before any load; when SystemInfo disables native libraries the load
	 * is skipped but the flag is still set.
	 */
	private static synchronized void loadNativeLibrary() throws MSVMExpt.FailLoadNativeDll, MSVMExpt.UnableToLoadLibrary
	{
		if (!nativeLoaded)
		{
			String jniLibName = "";

			if (!SystemInfo.isWindows)
				throw new MSVMExpt.FailLoadNativeDll(jniLibName);

			final Environment OS = Environment.getInstance();
			jniLibName = OS instanceof StandardEnvironment ? "FSRedirector" : "CBKFSRedirector";

			try
			{
				if (SystemInfo.isNativeLibraryEnabled)
				{
					System.loadLibrary(jniLibName);
				}
			}
			catch (SecurityException ex)
			{
				String msg = ex.getMessage();
				throw new MSVMExpt.UnableToLoadLibrary(msg, ex);
			}
			catch (UnsatisfiedLinkError ex)
			{
				String msg = ex.getMessage();
				throw new MSVMExpt.UnableToLoadLibrary(msg, ex);
			}

			nativeLoaded = true;
		}
	}

	public ArrayList<RunDirectVmGroup> getVmGroups()
	{
		return vmGroups;
	}

	/**
	 * run's teardown still calls into this handle, so run should have exited before the handle is
	 * destroyed.
	 */
	public void shutdown() throws IOException, InterruptedException
	{
		destroy(handle);
		stopDriverService();
	}

	/**
	 * Serves one driver read request at a time; an exception in one request is printed and the
	 * loop moves on to the next.
	 */
	@Override
	public void run()
	{
		running = true;

		try
		{
			enableRedirect(handle);

			try
			{
				while (!stopRequested)
				{
					try
					{
						RedirectMessage msg = new RedirectMessage(this);
						int flags = 0;

						// Fills msg with the next request's path, offset, size and header.
						getMessage(handle, msg);

						if (msg == null)
						{
							continue;
						}

						String path = msg.getPath();
						// A null or empty path ends serving just as a stop request would.
						if (path == null || "".equals(path))
							break;

						long offset = msg.getOffSet();
						int size = msg.getSize();

						if (traceEnabled)
							System.out.println("[MSVMRunDirect] Path To Read: " + path + ", offset:" + offset + " size:" + size);

						RedirectFile redirectFile;
						synchronized (filesByPath)
						{
							redirectFile = filesByPath.get(path.toUpperCase());
						}

						boolean hasRedirectFile = false;
						int readed = 0;
						// Buffer sized to the request; bytes not filled by the read stay zero.
						byte data[] = new byte[size];

						try
						{
							if (redirectFile != null)
							{
								if (traceEnabled)
									System.out.println("[MSVMRunDirect] Read: " + size);

								if (traceEnabled)
									System.out.println("[MSVMRunDirect] Buffer:" + data.toString());

								readed = redirectFile.read(offset, size, data);

								if (traceEnabled)
									System.out.println("[MSVMRunDirect] Read success: " + readed);

								// A -1 from read becomes 0 bytes, so the reported length is never
								// negative.
								if (readed == -1)
								{
									readed = 0;
								}

								hasRedirectFile = true;
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							readed = 0;
						}

						// Every request gets a reply, including unknown paths; the flag is false
						// for those and for failed reads.
						replyMessage(this.handle, msg.getMessageHeader(), 0L, readed, data, hasRedirectFile, flags);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
			finally
			{
				// Runs however the loop ends: redirection off, file list cleared, then every
				// filter recorded in filterNames removed.
				disableRedirect(handle);
				removeRedirectList(handle);
				removeFilters(filterNames);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			running = false;
		}
	}

	private void removeFilters(ArrayList<String> filterNames2)
	{
		for (String name : filterNames2)
		{
			removeFilter(handle, name);
		}
	}

	public void requestStop()
	{
		// The loop sees this only when it returns to its condition check.
		stopRequested = true;
	}

	/**
	 * The group resumes the VM and fills files with the RedirectFiles to unregister, which are
	 * dropped from the driver and the map either way. On success the VM starts again, its Run
	 * Direct snapshot is removed, the files are released, and the group goes once empty; otherwise
	 * the VM is fully removed through removeVm.
	 */
	public void resumeVm(RunDirectVmGroup group, VmInstance vm, RestoreJobControl obxJobCtrl) throws MSVMExpt, IOException, InterruptedException
	{
		ArrayList<RedirectFile> files = new ArrayList<RedirectFile>();
		boolean resumed = group.resumeVm(vm, obxJobCtrl, files, vm.getVmId());

		for (RedirectFile file : files)
		{
			String path = toDevicePath(file.getPath());
			String redirectPath = removeFileRead(handle, path);
			synchronized (filesByPath)
			{
				filesByPath.remove(redirectPath.toUpperCase());
			}
		}

		if (resumed)
		{
			if (obxJobCtrl != null)
			{
				String msg = ObcRes.messages.getMessage("HYPERV_RESUME_VM", vm.getDisplayName());
				obxJobCtrl.listener.logInfo(msg);
				obxJobCtrl.listener.postMessage(msg, "", 0);
			}

			vmManager.startVm("localhost", vm.getVmId());

			try
			{
				String snapshotName = "Run Direct";
				vmManager.removeSnapshot("localhost", vm.getVmId(), snapshotName);
				vmManager.completeSnapshotRemoval("localhost", vm.getVmId());
			}
			catch (Exception e)
			{
				// Snapshot removal failure is only reported, since the VM is already running
				// again.
				if (traceEnabled)
					System.out.println(e.getMessage());

				if (obxJobCtrl != null)
				{
					String msg = ObcRes.messages.getMessage("FAILED_TO_REMOVE_SNAPSHOT", vm.getDisplayName());
					obxJobCtrl.listener.logInfo(msg);
					obxJobCtrl.listener.postMessage(msg, "", 0);
				}
			}

			for (RedirectFile file : files)
			{
				file.release();
			}

			if (group.getVms().isEmpty())
				vmGroups.remove(group);
		}
		else
		{
			removeVm(group, vm, obxJobCtrl);
		}
	}

	public void removeVm(RunDirectVmGroup group, VmInstance vm, RestoreJobControl obxJobCtrl) throws MSVMExpt, IOException, InterruptedException
	{
		// group.removeVm takes the VM out of Hyper-V, closes its files and returns their paths for
		// unregistering and deleting here.
		ArrayList<String> paths = group.removeVm(vm, obxJobCtrl);
		// group.removeVm leaves the VM in the list, so it is removed here.
		group.getVms().remove(vm);

		for (String path : paths)
		{
			String devicePath = toDevicePath(path);

			String redirectPath = removeFileRead(handle, devicePath);
			FileUtil.delete(new File(path));

			synchronized (filesByPath)
			{
				filesByPath.remove(redirectPath.toUpperCase());
			}
		}

		if (group.getVms().isEmpty())
			vmGroups.remove(group);
	}

	// Maps a path on a volume's display name to its device name, adding the volume filter if needed
	private String toDevicePath(String path)
	{
		if (path == null)
			return null;

		Volume v = findVolume(path);

		// Returns null for a path on no known volume.
		if (v == null)
			return null;

		String displayName = v.getDisplayName();
		String deviceName = v.getDeviceName();

		if (!filterNames.contains(deviceName))
		{
			addFilter(handle, deviceName);
			filterNames.add(deviceName);
		}

		if (!displayName.endsWith("\\"))
			displayName += "\\";

		if (!deviceName.endsWith("\\"))
			deviceName += "\\";

		// Same prefix rule as addRedirectFiles.
		return path.regionMatches(true, 0, displayName, 0, displayName.length()) ? deviceName + path.substring(displayName.length()) : path.replace(displayName, deviceName);
	}

	public RunDirectConfig getConfig()
	{
		return config;
	}

	public RunDirectVmManager getVmManager()
	{
		return vmManager;
	}
}
