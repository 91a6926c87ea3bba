package com.ixdaria.cloudbacko;

import com.ixdaria.cloudbacko.core.bset.nixbaremetal.DevicePlan;

import java.util.ArrayList;
import java.util.List;

/** The plan of an LVM target: deletes its volumes, then creates one volume per source volume. */
public class ChangeSet extends DevicePlan
{
	private final List<LayoutAction> actions = new ArrayList<>();

	ChangeSet(Disk target, List<Partition> volumes)
	{
		newLayout = true;
		actions.add(new DeleteAction(target));
		for (Partition volume : volumes)
		{
			actions.add(new CreateAction(target, volume.getName(), volume));
		}
	}

	public List<LayoutAction> getActions()
	{
		return actions;
	}
}
