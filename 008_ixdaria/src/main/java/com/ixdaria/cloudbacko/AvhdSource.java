/*
 * Validates a disk as a differencing virtual hard disk by loading its footer and then the dynamic
 * header at the footer's data offset. verify() runs the check and logs both structures; restore()
 * runs it without logging and then has the header update its parent information through this
 * source.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.microsoft.VirtualHardDisk;

import java.io.IOException;

public class AvhdSource extends BaseSource
{
	public AvhdSource(DiskFile disk)
	{
		super(disk);
	}

	private VhdDynamicHeader openVhdSource(DiskFile disk, boolean bDebug)
		throws IOException
	{
		VhdFooter footer = VhdFooter.load(disk);
		if (bDebug)
		{
			logDebug(footer.toString());
		}

		// Any other disk type fails here with IllegalArgumentException, before the header is read.
		if (footer.getDiskType() != VirtualHardDisk.DISK_TYPE_DIFFERENCING)
		{
			throw new IllegalArgumentException("Invalid disk type:" + footer.getDiskType());
		}
		else
		{
			VhdDynamicHeader header = VhdDynamicHeader.load(disk, footer.getDataOffSet());
			if (bDebug)
			{
				printDebug(getDebugPrefix(), header.toString());
			}

			return header;
		}
	}

	@Override
	public String getDebugPrefix()
	{
		return "[AvhdSource]";
	}

	@Override
	public String getType()
	{
		return "AVHD";
	}

	@Override
	public void verify()
		throws IOException
	{
		openVhdSource(this, true);
	}

	@Override
	public void restore()
		throws IOException
	{
		VhdDynamicHeader header = openVhdSource(disk, false);
		header.updateParentInfo(this);
	}
}
