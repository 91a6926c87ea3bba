package com.ixdaria.obx.util.netshare;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the network shares that destination folders lie on and makes them ready before a run:
 * E is the entry type of a run's list of required shares, S the share type.
 * A share is used through its UNC path, which only Windows reaches.
 */
public class NetShareRegistry<E extends NetShareItem<E>, S>
{
	private static final NetShareRegistry<NetShare, NetShare> INSTANCE = new NetShareRegistry<>();

	public static NetShareRegistry<NetShare, NetShare> getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The share that path lies on, or null when it is not a UNC path.
	 */
	public NetShare findNetShare(BackupSet backupSet, String path)
	{
		if (path == null || !path.startsWith("\\\\"))
			return null;
		return new NetShare(FileUtil.getUNCSharePath(path));
	}

	public List<E> newRequiredList()
	{
		return new ArrayList<E>();
	}

	/**
	 * Checks that the share can be reached for control's target and adds it to the required list.
	 */
	@SuppressWarnings("unchecked")
	public void prepare(NetShare netShare, NetShareMountControl control, String caller, List<E> requiredList) throws NetShareWarningException
	{
		if (!File.separator.equals("\\"))
			throw new NetShareWarningException("[" + caller + "] Network share " + netShare + " cannot be used on this platform");
		if (!new File(netShare.getPath()).isDirectory())
			throw new NetShareWarningException("[" + caller + "] Network share " + netShare + " cannot be reached");
		if (!requiredList.contains(netShare))
			requiredList.add((E) netShare);
	}
}
