package com.ixdaria.obc;

import com.vmware.vim25.mo.Alarm;

import java.util.Comparator;

/**
 * Orders the alarms of an entity by name; an alarm whose info cannot be read sorts first.
 */
public class AlarmSortComparator implements Comparator
{
	private final InventoryObject owner;

	public AlarmSortComparator(InventoryObject owner)
	{
		this.owner = owner;
	}

	public int compare(Object a, Object b)
	{
		return nameOf((Alarm) a).compareTo(nameOf((Alarm) b));
	}

	private static String nameOf(Alarm alarm)
	{
		try
		{
			String name = alarm.getAlarmInfo().getName();
			return name == null ? "" : name;
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
