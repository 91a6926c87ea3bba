/*
 * Wraps a VHD dynamic disk header together with the file offset it was read from, so it can be
 * rewritten in place. load() reads 1024 bytes at that offset, parses them, then lets each parent
 * locator read its own data block. updateParentInfo() reduces the parent name and locator 0 to a
 * relative file name and clears the other locators. It then recomputes the checksum and writes the
 * 1024 bytes back at the same offset. Locators come from createParentLocator as VhdParentLocator,
 * which the cast in getParentLocator expects.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.microsoft.VHD;
import com.ixdaria.afc.util.FileUtil;

import java.io.IOException;

class VhdDynamicHeader extends VHD.DynamicDiskHeader
{
	private long startOffset;

	private VhdDynamicHeader()
	{
		super();
	}

	static VhdDynamicHeader load(final DiskFile source, long offset) throws IOException
	{
		source.seek(offset);

		byte[] data = new byte[1024];
		source.readFully(data);
		VhdDynamicHeader dh = new VhdDynamicHeader();
		dh.lDataOffSet = offset;
		// startOffset is kept apart from the parsed fields and is where updateParentInfo writes
		// the header back.
		dh.startOffset = offset;
		dh.parse(data, 0);

		// Read parent locators
		for (int i = 0; i < VhdDynamicHeader.PARENT_LOCATOR_COUNT; i++)
		{
			// Each locator with data seeks the source to its own offset, so the source position
			// afterwards depends on the last such locator.
			VhdParentLocator pl = dh.getParentLocator(i);
			pl.read(source);
		}

		return dh;
	}

	protected VhdParentLocator newParentLocator()
	{
		return new VhdParentLocator();
	}

	protected VhdParentLocator getParentLocator(int idx)
	{
		if (idx < 0 || idx >= PARENT_LOCATOR_COUNT)
		{
			throw new IndexOutOfBoundsException("Invalid index of ParentLocator");
		}
		return (VhdParentLocator) parentLocators[idx];
	}

	protected void updateParentInfo(final RandomWriter dest) throws IOException
	{
		try
		{
			// Update properties
			sParentFileName = ".\\" + FileUtil.getName(sParentFileName);
			sParentPathCode  = PLATFORM_CODE_WI_TO_RU;

			// Entry 0 keeps only the file name of the parent, relative to the current folder
			final VhdParentLocator pl0 = getParentLocator(0);
			// setPath writes the new locator bytes into dest at once, so locator data reaches dest
			// before the header itself.
			pl0.setPath(PLATFORM_CODE_WI_TO_RU, ".\\" + FileUtil.getName(pl0.getPath()), dest);

			// Now clear the paths of the other locators
			for (int i = 1; i < parentLocators.length; i++)
			{
				getParentLocator(i).setPath("", null, dest);
			}

			// Calculate checksum with the checksum field cleared
			iChecksum = 0;
			// The checksum is the ones' complement of the byte sum of the 1024-byte header
			// serialized with iChecksum zero. The header is then serialized again so the buffer
			// carries the new value.
			final byte[] buf = new byte[1024];
			write(buf, 0);
			int sum = 0;

			for (int i = 0; i < buf.length; i++)
			{
				sum += (buf[i] & 0x00FF);
			}
			iChecksum = (~sum);

			write(buf, 0);

			// write data back
			dest.seek(startOffset);
			dest.write(buf, 0, buf.length);
		}
		catch (Throwable t)
		{
			// Any failure, including a runtime exception from a locator, is rethrown as
			// IOException with the cause attached.
			throw new IOException("Fail to update parent info", t);
		}
	}

	@Override
	public String toString()
	{
		String result = "[DynamicDiskHeader]" + "\n    sCookies = " + sCookies + "\n    lDataOffSet = " + lDataOffSet + "\n    lTableOffSet = " + lTableOffSet + "\n    iHeaderVersion = " + iHeaderVersion + "\n    iMaxTableEntries = " + iMaxTableEntries + "\n    iBlockSize = " + iBlockSize + "\n    iChecksum = " + iChecksum;

		if (parentID != null)
		{
			result = result + "\n    ParentID = ";

			for (int i = 0; i < parentID.length; i++)
			{
				if (i > 0)
				{
					result = result + '-';
				}

				// Bytes print as unpadded lowercase hex joined by dashes, so 0x0A then 0xFF shows
				// as a-ff.
				result = result + Integer.toHexString(parentID[i] & 0x00FF);
			}
		}

		result = result + "\n    iParentTimeStamp = " + iParentTimeStamp + "\n    sParentFileName = " + sParentFileName;

		if (parentLocators != null)
		{
			for (int i = 0; i < parentLocators.length; i++)
			{
				String pl = "\n    parentLocator" + i + " = ";
				result = result + pl;
				result = result + parentLocators[i].toString();
			}
		}

		result = result + "\n    sParentPathCode = " + sParentPathCode;

		return result;
	}

	@Override
	protected VHD.ParentLocator createParentLocator()
	{
		return newParentLocator();
	}
}
