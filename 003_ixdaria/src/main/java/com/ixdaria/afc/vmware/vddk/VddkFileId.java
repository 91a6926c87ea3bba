package com.ixdaria.afc.vmware.vddk;

/**
 * The id a backed-up disk file of the disk library carries: six parts joined by "|" (transfer
 * type, index in its delta chain, change id, uuid, backup type, row id). The parts are read back
 * by position; an id with another number of parts, or a non-numeric index, is not valid.
 */
public class VddkFileId
{
	public static final String SEPARATOR = "|";

	private static final int PARTS = 6;

	public static String build(String transType, String index, String vmName, String uuid, String type, String rowId)
	{
		String[] parts = { transType, index, vmName, uuid, type, rowId };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0) sb.append(SEPARATOR);
			sb.append(parts[i] == null ? "" : parts[i].replace(SEPARATOR, "_"));
		}
		return sb.toString();
	}

	public static boolean isValid(String id)
	{
		String[] parts = split(id);
		if (parts == null) return false;
		try
		{
			Integer.parseInt(parts[1]);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	public static String getTransferType(String id)
	{
		return part(id, 0);
	}

	public static String getIndex(String id)
	{
		return part(id, 1);
	}

	public static String getVmName(String id)
	{
		return part(id, 2);
	}

	public static String getVmUuid(String id)
	{
		return part(id, 3);
	}

	private static String part(String id, int index)
	{
		String[] parts = split(id);
		return parts == null ? null : parts[index];
	}

	private static String[] split(String id)
	{
		if (id == null) return null;
		String[] parts = id.split("\\|", -1);
		return parts.length == PARTS ? parts : null;
	}
}
