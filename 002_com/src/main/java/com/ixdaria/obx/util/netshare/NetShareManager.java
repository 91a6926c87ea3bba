package com.ixdaria.obx.util.netshare;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Mounts the network shares (UNC paths, \\server\share\...) that backup sources live on. Shares
 * are connected with the system's own command (<code>net use</code> on Windows); other systems
 * reach shares through their own mounts, so there is no manager there.
 */
public class NetShareManager
{
	private static final NetShareManager instance = SystemInfo.IS_WINDOWS ? new NetShareManager() : null;

	private final List<MountedNetShare> mounted = new ArrayList<MountedNetShare>();

	/**
	 * The manager of this computer, or null where shares are not mounted by the program.
	 */
	public static NetShareManager getInstance()
	{
		return instance;
	}

	/**
	 * Unmounts every share still mounted.
	 */
	public static void shutdown(String sCaller)
	{
		if (instance == null)
		{
			return;
		}
		List<MountedNetShare> list;
		synchronized (instance.mounted)
		{
			list = new ArrayList<MountedNetShare>(instance.mounted);
		}
		for (MountedNetShare m : list)
		{
			try
			{
				instance.unmount(m, sCaller, true);
			}
			catch (IOException e)
			{
				System.out.println("[NetShareManager.shutdown] " + e.getMessage());
			}
		}
	}

	/**
	 * The share a selected source of a backup set is on, or null when it is not on a share.
	 */
	public NetShareSource getNetShareSource(BackupSet bset, String sSource)
	{
		if (sSource == null || !sSource.startsWith("\\\\"))
		{
			return null;
		}
		String[] parts = sSource.substring(2).split("\\\\", 3);
		if (parts.length < 2 || parts[0].isEmpty() || parts[1].isEmpty())
		{
			return null;
		}
		return new NetShareSource("\\\\" + parts[0] + "\\" + parts[1], parts.length > 2 ? parts[2] : "");
	}

	public MountedNetShare mount(NetShareSource source, NetShareMountControl control, String sCaller) throws IOException
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add("net");
		cmd.add("use");
		cmd.add(source.getSharePath());
		String cred = control.getCredential(source.getSharePath());
		if (cred != null && cred.contains(":"))
		{
			cmd.add(cred.substring(cred.indexOf(':') + 1));
			cmd.add("/user:" + cred.substring(0, cred.indexOf(':')));
		}
		run(cmd, control.getOptions().getTimeout());
		MountedNetShare m = new MountedNetShare(source, sCaller);
		synchronized (mounted)
		{
			mounted.add(m);
		}
		return m;
	}

	public void unmount(MountedNetShare share, String sCaller, boolean bForce) throws IOException
	{
		synchronized (mounted)
		{
			mounted.remove(share);
		}
		List<String> cmd = new ArrayList<String>();
		cmd.add("net");
		cmd.add("use");
		cmd.add(share.getSource().getSharePath());
		cmd.add("/delete");
		if (bForce)
		{
			cmd.add("/y");
		}
		run(cmd, 30000L);
	}

	private static void run(List<String> cmd, long timeout) throws IOException
	{
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		try
		{
			if (!p.waitFor(timeout, TimeUnit.MILLISECONDS))
			{
				p.destroy();
				throw new IOException("Timed out: " + String.join(" ", cmd.subList(0, 3)));
			}
			if (p.exitValue() != 0)
			{
				throw new IOException("Failed (" + p.exitValue() + "): " + String.join(" ", cmd.subList(0, 3)));
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted: " + String.join(" ", cmd.subList(0, 3)));
		}
	}
}
