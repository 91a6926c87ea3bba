/*
 * Reads little-endian VHDX structures from bytes already in memory. HeaderSection.parse checks the
 * file identifier and fills both region tables. getMetadataEntry then gives the offset and length
 * of the metadata region, whose bytes the caller reads and passes to loadMetaRegionTable. That
 * method stores each metadata item by its GUID text in a MetadataInfo. Every stored GUID goes
 * through readGuid, so all lookups compare that upper-case text with the GUID constants here. The
 * parent locator item is decoded further into UTF-16LE key-value pairs.
 */
package com.ixdaria.afc.microsoft;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The structures of a VHDX file, little-endian as stored: the header section (first 1 MB, with
 * the two copies of the region table at 192 KB and 256 KB), the metadata region's table and the
 * parent locator of a differencing disk.
 */
public class VHDX
{
	/**
	 * True only when the system property VHDX.debug is "true".
	 */
	public static boolean debug = Boolean.getBoolean("VHDX.debug");

	/**
	 * Offsets relative to the start of the header section data, that is, 196608 and 262144 bytes.
	 */
	public static final int REGION_TABLE_1_OFFSET = 192 * 1024;

	public static final int REGION_TABLE_2_OFFSET = 256 * 1024;

	public static final String METADATA_REGION_GUID = "8B7CA206-4790-4B9A-B8FE-575F050F886E";

	public static final String BAT_REGION_GUID = "2DC27766-F623-4200-9D64-115E9BFD4A08";

	/**
	 * A GUID as stored (Data1, Data2, Data3 little-endian), in its usual upper-case text form.
	 */
	public static String readGuid(byte[] data, int off)
	{
		// Only the first three fields are little-endian. The last 8 bytes are printed in stored
		// order. For example, stored bytes 01 02 03 04 05 06 07 08 begin the text
		// "04030201-0605-0807-".
		ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		bb.position(off);
		int d1 = bb.getInt();
		short d2 = bb.getShort();
		short d3 = bb.getShort();
		// The masks stop a negative short from printing as eight hex digits instead of four.
		StringBuilder sb = new StringBuilder(String.format("%08X-%04X-%04X-", d1, d2 & 0xFFFF, d3 & 0xFFFF));
		for (int i = 8; i < 16; i++)
		{
			// A hyphen before byte 10 splits the last 8 bytes into groups of 2 and 6.
			if (i == 10)
				sb.append('-');
			sb.append(String.format("%02X", data[off + i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Reads the metadata table at the start of a metadata region md into info: every item by its
	 * GUID, the parent locator item parsed into its key-value entries.
	 */
	public static void loadMetaRegionTable(byte[] md, HeaderSection.MetadataInfo info)
	{
		String sig = new String(md, 0, 8, StandardCharsets.US_ASCII);
		if (!"metadata".equals(sig))
			throw new IllegalArgumentException("Invalid metadata table signature: " + sig);
		ByteBuffer bb = ByteBuffer.wrap(md).order(ByteOrder.LITTLE_ENDIAN);
		// The entry count is an unsigned 16-bit value at 10. Entries of 32 bytes start at 32, so
		// entry 2 is at 96.
		int count = bb.getShort(10) & 0xFFFF;
		for (int i = 0; i < count; i++)
		{
			// Within an entry: item GUID 0 to 15, offset 16, length 20, flags 24.
			int e = 32 + i * 32;
			HeaderSection.MetadataTableEntry te = new HeaderSection.MetadataTableEntry(readGuid(md, e), bb.getInt(e + 16), bb.getInt(e + 20), bb.getInt(e + 24));
			byte[] buf = new byte[te.getLength()];
			// The item offset is relative to the start of md. An offset or length beyond md makes
			// arraycopy throw IndexOutOfBoundsException.
			System.arraycopy(md, te.getOffset(), buf, 0, buf.length);
			// Only the parent locator item is decoded further. Every other item keeps its raw
			// bytes.
			HeaderSection.MetaEntry me = HeaderSection.MetadataTableEntry.PARENT_LOCATOR.equals(te.getItemId())
				? new HeaderSection.MetaEntry.ParentLocatorHeader(te.getOffset(), buf)
				: new HeaderSection.MetaEntry(te.getOffset(), buf);
			// A GUID that appears twice keeps only its later item.
			info.getHmMeta().put(te.getItemId(), me);
		}
	}

	public static class HeaderSection
	{
		protected RegionTable regionTable1;

		protected RegionTable regionTable2;

		public HeaderSection()
		{
		}

		/**
		 * Parses the header section held in data from off (at least 320 KB): the file identifier
		 * and both region tables.
		 */
		public void parse(byte[] data, int off)
		{
			String sig = new String(data, off, 8, StandardCharsets.US_ASCII);
			if (!"vhdxfile".equals(sig))
				throw new IllegalArgumentException("Not a VHDX file: " + sig);
			regionTable1 = new RegionTable();
			// A table whose signature is missing stays empty rather than failing here.
			regionTable1.parse(data, off + REGION_TABLE_1_OFFSET);
			regionTable2 = new RegionTable();
			regionTable2.parse(data, off + REGION_TABLE_2_OFFSET);
		}

		/**
		 * The metadata region's entry in the first region table, or in the second.
		 */
		public RegionTable.RegionEntry getMetadataEntry(boolean first)
		{
			// If the chosen table is empty or lacks the metadata GUID, this ends in
			// IllegalStateException.
			RegionTable table = first ? regionTable1 : regionTable2;
			for (RegionTable.RegionEntry re : table.getEntries())
			{
				if (METADATA_REGION_GUID.equals(re.getGuid()))
					return re;
			}
			throw new IllegalStateException("No metadata region in region table " + (first ? 1 : 2));
		}

		public static class RegionTable
		{
			private final List<RegionEntry> entries = new ArrayList<RegionEntry>();

			public void parse(byte[] data, int off)
			{
				String sig = new String(data, off, 4, StandardCharsets.US_ASCII);
				if (!"regi".equals(sig))
					return;
				ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
				// The count is read as a signed int at off + 8. Entries of 32 bytes follow from
				// off + 16: GUID, file offset at 16 (8 bytes), length at 24, flags at 28. Only bit
				// 0 of the flags, required, is kept.
				int count = bb.getInt(off + 8);
				for (int i = 0; i < count; i++)
				{
					int e = off + 16 + i * 32;
					entries.add(new RegionEntry(readGuid(data, e), bb.getLong(e + 16), bb.getInt(e + 24), (bb.getInt(e + 28) & 1) != 0));
				}
			}

			public List<RegionEntry> getEntries()
			{
				return entries;
			}

			public static class RegionEntry
			{
				private final String guid;
				private final long fileOffset;
				private final int length;
				private final boolean required;

				public RegionEntry(String guid, long fileOffset, int length, boolean required)
				{
					this.guid = guid;
					this.fileOffset = fileOffset;
					this.length = length;
					this.required = required;
				}

				public String getGuid() { return guid; }
				public long getFileOffset() { return fileOffset; }
				public int getLength() { return length; }
				public boolean isRequired() { return required; }

				@Override
				public String toString()
				{
					return "guid=" + guid + " fileOffset=" + fileOffset + " length=" + length + " required=" + required;
				}
			}
		}

		public static class MetadataTableEntry
		{
			public static final String FILE_PARAMETERS = "CAA16737-FA36-4D43-B3B6-33F0AA44E76B";
			public static final String VIRTUAL_DISK_SIZE = "2FA54224-CD1B-4876-B211-5DBED83BF4B8";
			public static final String PARENT_LOCATOR = "A8D35F2D-B30B-454D-ABF7-D3D84834AB0C";

			private final String itemId;
			private final int offset;
			private final int length;
			private final int flags;

			public MetadataTableEntry(String itemId, int offset, int length, int flags)
			{
				this.itemId = itemId;
				this.offset = offset;
				this.length = length;
				this.flags = flags;
			}

			public String getItemId() { return itemId; }
			public int getOffset() { return offset; }
			public int getLength() { return length; }
			/**
			 * The flags come from byte 24 of the table entry, and the required flag is the bit of
			 * value 4.
			 */
			public boolean isRequired() { return (flags & 4) != 0; }
		}

		public static class MetadataInfo
		{
			/**
			 * Keyed by the upper-case GUID text from readGuid, so the MetadataTableEntry constants
			 * can be used for lookups.
			 */
			private final HashMap<String, MetaEntry> hmMeta = new HashMap<String, MetaEntry>();

			public HashMap<String, MetaEntry> getHmMeta()
			{
				return hmMeta;
			}

			@Override
			public String toString()
			{
				return "items=" + hmMeta.keySet();
			}
		}

		/**
		 * A metadata item: its offset in the metadata region and its bytes.
		 */
		public static class MetaEntry
		{
			/**
			 * Offset of the item relative to the start of the metadata region.
			 */
			private final int dataOffset;
			private final byte[] buffer;

			public MetaEntry(int dataOffset, byte[] buffer)
			{
				this.dataOffset = dataOffset;
				this.buffer = buffer;
			}

			public int getDataOffset() { return dataOffset; }
			public byte[] getBuffer() { return buffer; }

			/**
			 * The parent locator item: locator type, then KeyValueCount entries of 12 bytes from
			 * offset 20, whose offsets point at UTF-16LE keys and values within the item.
			 */
			public static class ParentLocatorHeader extends MetaEntry
			{
				private final String locatorType;
				private final int keyValueCount;
				private final ArrayList<ParentLocatorEntry> entries = new ArrayList<ParentLocatorEntry>();

				public ParentLocatorHeader(int dataOffset, byte[] buffer)
				{
					super(dataOffset, buffer);
					// Item layout: locator type GUID 0 to 15, bytes 16 and 17 skipped, unsigned
					// count at 18, entries from 20.
					ByteBuffer bb = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
					locatorType = readGuid(buffer, 0);
					keyValueCount = bb.getShort(18) & 0xFFFF;
					for (int i = 0; i < keyValueCount; i++)
					{
						// Entry i is at 20 + 12·i: key offset and value offset as 4-byte ints,
						// then key length and value length as unsigned shorts. The second entry is
						// at 32.
						int e = 20 + i * 12;
						entries.add(new ParentLocatorEntry(bb.getInt(e), bb.getInt(e + 4), bb.getShort(e + 8) & 0xFFFF, bb.getShort(e + 10) & 0xFFFF, buffer));
					}
				}

				public String getLocatorType() { return locatorType; }
				public int getKeyValueCount() { return keyValueCount; }
				public ArrayList<ParentLocatorEntry> getParentLocatorEntires() { return entries; }
			}

			public static class ParentLocatorEntry
			{
				private final int keyOffset;
				private final int valueOffset;
				private final int keyLength;
				private final int valueLength;
				private final String key;
				private final String value;

				public ParentLocatorEntry(int keyOffset, int valueOffset, int keyLength, int valueLength, byte[] item)
				{
					this.keyOffset = keyOffset;
					this.valueOffset = valueOffset;
					this.keyLength = keyLength;
					this.valueLength = valueLength;
					// Offsets and lengths are byte counts within the item, so a 10-byte key
					// decodes to 5 UTF-16 characters. Bounds outside the item throw.
					this.key = new String(item, keyOffset, keyLength, StandardCharsets.UTF_16LE);
					this.value = new String(item, valueOffset, valueLength, StandardCharsets.UTF_16LE);
				}

				public int getKeyOffset() { return keyOffset; }
				public int getValueOffset() { return valueOffset; }
				public int getKeyLength() { return keyLength; }
				public int getValueLength() { return valueLength; }
				public String getKey() { return key; }
				public String getValue() { return value; }
			}
		}
	}
}
