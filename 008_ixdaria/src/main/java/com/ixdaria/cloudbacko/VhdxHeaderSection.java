/*
 * Parses a VHDX header section from the first 1 MiB of a disk, then its metadata region. It keeps
 * where that region sits in the file, so parent locators can be rewritten in place. load() parses,
 * then loadMetadata() reads the region named by a region entry and builds the metadata table.
 * updateParentLocators() walks the parent locator entries of that table and has a
 * VhdxParentLocator write each update to a RandomWriter. toString() renders the same entries for
 * debug logs.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.ErrorUtil;
import com.ixdaria.afc.microsoft.VHDX;
import com.ixdaria.afc.microsoft.VHDX.HeaderSection;
import com.ixdaria.afc.microsoft.VHDX.HeaderSection.MetaEntry;
import com.ixdaria.afc.microsoft.VHDX.HeaderSection.MetadataInfo;
import com.ixdaria.afc.microsoft.VHDX.HeaderSection.MetadataTableEntry;
import com.ixdaria.afc.microsoft.VHDX.HeaderSection.RegionTable.RegionEntry;

import java.io.IOException;
import java.util.ArrayList;

class VhdxHeaderSection extends HeaderSection
{
	private MetadataInfo metadataInfo = null;
	private long fileOffset = 0;
	private int length = 0;

	private VhdxHeaderSection()
	{
		super();
	}

	static VhdxHeaderSection load(final DiskFile source) throws IOException
	{
		final byte[] data = new byte[1048576];
		VhdxHeaderSection hs = new VhdxHeaderSection();
		source.seek(0);
		source.readFully(data);
		hs.parse(data, 0);

		// After load the header section, attempt to load the metadata section now
		hs.loadMetadata(source);

		return hs;
	}

	private void loadMetadata(final DiskFile disk) throws IOException
	{
		int errCnt = 0;

		// At most two attempts are made: the first uses getMetadataEntry(true), the second
		// getMetadataEntry(false). A failed first attempt is retried only when its entry is not
		// marked required. A failure on the second attempt, or on a required first entry, ends in
		// IOException.
		while (errCnt < 2)
		{
			boolean bGetFirst = errCnt <= 0;
			RegionEntry re = getMetadataEntry(bGetFirst);

			try
			{
				// These fields are overwritten on each attempt, so after a successful retry they
				// describe the entry that loaded. fileOffset later serves as the region base for
				// each VhdxParentLocator.
				fileOffset = re.getFileOffset();
				length = re.getLength();
				byte[] md = new byte[length];

				disk.seek(fileOffset);

				disk.readFully(md);

				metadataInfo = new MetadataInfo();
				VHDX.loadMetaRegionTable(md, metadataInfo);

				if (VHDX.debug)
				{
					System.out.println("[DEBUG][AvhdxSource.HeaderSection.loadMetadata][" + disk.getPath() + "] bGetFirst" + bGetFirst + " entry=[" + re.toString() + "] metadataInfo=[" + metadataInfo.toString() + "]");
				}

				return; // stop while loop once metadata section is fully loaded
			}
			catch (Throwable t)
			{
				String msg = "Failed to load required meta entry. Reason=" + ErrorUtil.describe(t, true);

				if (VHDX.debug)
				{
					System.out.println(msg);
				}

				if (re.isRequired() || !bGetFirst)
				{
					throw new IOException(msg, t);
				}
			}

			// Increase the error count
			++errCnt;
		}
	}

	final void updateParentLocators(final RandomWriter dest) throws IOException
	{
		// Returns without writing when no metadata table was built.
		if (metadataInfo == null)
		{
			return;
		}

		// The ParentLocator meta entry
		final MetaEntry pe = metadataInfo.getHmMeta().get(MetadataTableEntry.PARENT_LOCATOR);

		if (pe instanceof MetaEntry.ParentLocatorHeader)
		{
			ArrayList locators = ((MetaEntry.ParentLocatorHeader) pe).getParentLocatorEntires();

			if (locators != null)
			{
				// Entries are processed in list order with a running offset that starts 20 bytes
				// (16 + 2 + 2) in. Each updateLocator call receives the value the previous call
				// returned.
				int offset = 0;

				offset += 16;
				offset += 2;
				offset += 2;

				for (int i = 0; i < locators.size(); i++)
				{
					VhdxParentLocator parent = new VhdxParentLocator(fileOffset, (MetaEntry.ParentLocatorHeader) pe, (MetaEntry.ParentLocatorEntry) locators.get(i));
					offset = parent.updateLocator(offset, dest);
				}
			}
		}
	}

	@Override
	public String toString()
	{
		String result = "[HeaderSection]";

		if (metadataInfo != null)
		{
			MetaEntry pe = metadataInfo.getHmMeta().get(MetadataTableEntry.PARENT_LOCATOR);

			if (pe instanceof MetaEntry.ParentLocatorHeader)
			{
				result += "\n    lDataOffset = " + pe.getDataOffset();
				result += "\n    lDataLength = " + pe.getBuffer().length;

				result += "\n    keyValueCount = " + ((MetaEntry.ParentLocatorHeader) pe).getKeyValueCount();

				ArrayList locators = ((MetaEntry.ParentLocatorHeader) pe).getParentLocatorEntires();

				if (locators != null)
				{
					for (int i = 0; i < locators.size(); i++)
					{
						VhdxParentLocator locator = new VhdxParentLocator(fileOffset, (MetaEntry.ParentLocatorHeader) pe, (MetaEntry.ParentLocatorEntry) locators.get(i));

						result += "\n    entry" + i + " = " + locator.toString();
					}
				}
			}
		}

		return result;
	}
}
