package com.ixdaria.cloudbacko;

import com.ixdaria.afc.microsoft.VHDX.HeaderSection.MetaEntry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * One key-value entry of a VHDX parent locator. Updating it points a restored differencing disk
 * at its parent by file name in the same folder: "relative_path" becomes ".\NAME", and the
 * absolute forms ("volume_path", "absolute_win32_path") are cleared, as the VHD parent
 * locators are.
 */
class VhdxParentLocator
{
	private final long regionOffset;

	private final MetaEntry.ParentLocatorHeader header;

	private final MetaEntry.ParentLocatorEntry entry;

	VhdxParentLocator(long regionOffset, MetaEntry.ParentLocatorHeader header, MetaEntry.ParentLocatorEntry entry)
	{
		this.regionOffset = regionOffset;
		this.header = header;
		this.entry = entry;
	}

	/**
	 * Rewrites this entry, held at offset in the parent locator item, and its value in the file;
	 * returns the offset of the next entry.
	 */
	int updateLocator(int offset, RandomWriter dest) throws IOException
	{
		String key = entry.getKey();
		String value;
		if ("relative_path".equals(key))
			value = ".\\" + getName(entry.getValue());
		else if ("volume_path".equals(key) || "absolute_win32_path".equals(key))
			value = "";
		else
			return offset + 12;

		byte[] bytes = value.getBytes(StandardCharsets.UTF_16LE);
		if (bytes.length > entry.getValueLength())
			throw new IOException("Value of " + key + " is too small for " + value);

		long item = regionOffset + header.getDataOffset();
		byte[] area = new byte[entry.getValueLength()];
		System.arraycopy(bytes, 0, area, 0, bytes.length);
		dest.seek(item + entry.getValueOffset());
		dest.write(area, 0, area.length);

		ByteBuffer bb = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(entry.getKeyOffset());
		bb.putInt(entry.getValueOffset());
		bb.putShort((short) entry.getKeyLength());
		bb.putShort((short) bytes.length);
		dest.seek(item + offset);
		dest.write(bb.array(), 0, 12);

		return offset + 12;
	}

	private static String getName(String path)
	{
		int i = Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));
		return path.substring(i + 1);
	}

	@Override
	public String toString()
	{
		return entry.getKey() + " = " + entry.getValue();
	}
}
