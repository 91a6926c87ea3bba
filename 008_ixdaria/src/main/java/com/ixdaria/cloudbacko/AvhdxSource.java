/*
 * Reads a VHDX disk's header section and metadata through VhdxHeaderSection.load. load() parses
 * this disk and logs the result at debug level. update() parses the disk held in source without
 * logging, then writes its parent locators with this object as the destination.
 */
package com.ixdaria.cloudbacko;

import java.io.IOException;

public class AvhdxSource extends BaseSource
{

	public AvhdxSource(final DiskFile disk)
	{
		super(disk);
	}

	private VhdxHeaderSection readMetadata(final DiskFile disk, boolean dump) throws IOException
	{
		VhdxHeaderSection hs = VhdxHeaderSection.load(disk);

		if (dump)
		{
			logDebug(hs.toString());
		}

		return hs;
	}
		
	@Override
	public String getDebugPrefix()
	{
		return "[AvhdxSource]";
	}
	
	@Override
	public String getType()
	{
		return "AVHDX";
	}

	@Override
	public void load() throws IOException
	{
		readMetadata(this, true);
	}

	@Override
	public void update() throws IOException
	{
		readMetadata(source, false).updateParentLocators(this);
	}
}
