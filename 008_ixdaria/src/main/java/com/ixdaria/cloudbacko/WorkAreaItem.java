/*
 * Represents the extra restore work area as one restore item, sized as the sum of all source
 * sizes, and picks the volume it goes to.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.cloudbacko.core.ObcRes;

import java.util.List;

public class WorkAreaItem extends RestoreItem
{
	WorkAreaItem(List<SourceDevice> sources)
	{
		size = 0L;
		for (SourceDevice source : sources)
		{
			size += source.size;
		}
	}

	@Override
	protected String getLabel()
	{
		return ObcRes.messages.getMessage("BS_NIX_BARE_METAL_EXTRA_RESTORE_WORK_AREA");
	}
	
	@Override
	protected String getKey()
	{
		return "_restore_work_dir_";
	}
	
	/**
	 * Picks the volume labelled "BMRM_WTMP", or else the biggest one
	 */
	protected StorageItem pickWorkArea(List<Partition> candidates)
	{
		Partition maxSpace = null;
		if (candidates != null)
		{
			for (Partition volume : candidates)
			{
				String label = volume.getVolumeLabel();
				if ("BMRM_WTMP".equals(label))
				{
					// A labelled volume is returned at once, even over a bigger volume seen
					// earlier.
					return volume;
				}
				// On equal sizes the earlier volume stays: sizes 10, 30, 30 pick the first 30. A
				// null or empty list gives null.
				if (maxSpace != null && maxSpace.getSize() >= volume.getSize())
				{
					continue;
				}
				maxSpace = volume;
			}
		}
		return maxSpace;
	}
}
