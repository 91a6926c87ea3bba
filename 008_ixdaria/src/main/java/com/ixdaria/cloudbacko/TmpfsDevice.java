/*
 * A parentless, non-restorable work-area choice whose size is the available space of the work
 * directory's filesystem, or zero if reading it fails.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.cloudbacko.core.bset.nixbaremetal.WorkingDirInfo;

public class TmpfsDevice extends Partition
{
	TmpfsDevice(WorkingDirInfo workDir)
	{
		super("/tmp [tmpfs]");
		name = path;
		try
		{
			size = workDir.getAvailableSpace();
		}
		catch (Throwable e)
		{
			size = 0L;
		}
	}
	
	@Override
	public Disk getParent()
	{
		return null;
	}
	
	@Override
	public boolean isRestorable()
	{
		return false;
	}
}
