/*
 * Decodes and encodes fixed-layout VHD structures held in byte arrays, reading every multi-byte
 * number big-endian, which is ByteBuffer's default order. The footer is only read. The dynamic
 * disk header and its parent locators can be read and written back with the same layout. ascii and
 * putAscii handle the fixed-width text fields for both directions. The header leaves the creation
 * of each locator object to a subclass, so parse and write work on whatever locator type that
 * subclass supplies.
 */
package com.ixdaria.afc.microsoft;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The structures of a VHD file, big-endian as stored: the 512-byte footer (also copied at the
 * start of a dynamic or differencing disk), the 1024-byte dynamic disk header and its eight
 * 24-byte parent locator entries.
 */
public class VHD
{
	/**
	 * Keeps the bytes as they are, so NUL padding stays in the text. The locator code strips it,
	 * but the cookie fields do not.
	 */
	static String ascii(byte[] data, int off, int len)
	{
		return new String(data, off, len, StandardCharsets.US_ASCII);
	}

	/**
	 * Always writes exactly len bytes: the ASCII bytes are cut at len or padded with zeros, and
	 * null is treated as empty. For example, "ab" into 4 bytes gives 'a', 'b', 0, 0.
	 */
	static void putAscii(ByteBuffer bb, String s, int len)
	{
		byte[] b = new byte[len];
		byte[] src = (s == null ? "" : s).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(src, 0, b, 0, Math.min(len, src.length));
		bb.put(b);
	}

	public static class VHDFooter
	{
		protected String sCookies;
		protected int iFeature;
		protected int iFileFormatVersion;
		protected long lDataOffSet;
		protected int iTimeStamp;
		protected int iCreateApplication;
		protected int iCreateVersion;
		protected String sHostOS;
		protected long lOriginalSize;
		protected long lCurrentSize;
		protected int iDiskGeometry;
		protected int iDiskType;
		protected int iChecksum;
		protected byte[] uuid;
		protected boolean bSaveState;

		public VHDFooter()
		{
		}

		public void parse(byte[] data, int off)
		{
			// wrap(data, off, 512) leaves positions as indices into the whole array, so every
			// later reposition adds off. It also sets the limit to off + 512, so a read past the
			// 512 bytes throws.
			ByteBuffer bb = ByteBuffer.wrap(data, off, 512);
			sCookies = ascii(data, off, 8);
			// Skips the 8-byte cookie, which is read as text. Features then sit at 8, version at
			// 12, data offset at 16 (8 bytes), timestamp at 24, creator application at 28 and
			// creator version at 32.
			bb.position(off + 8);
			iFeature = bb.getInt();
			iFileFormatVersion = bb.getInt();
			lDataOffSet = bb.getLong();
			iTimeStamp = bb.getInt();
			iCreateApplication = bb.getInt();
			iCreateVersion = bb.getInt();
			// Bytes 36 to 39 are taken as text, so the buffer is moved past them to 40, where the
			// original size and the current size (8 bytes each) start.
			sHostOS = ascii(data, off + 36, 4);
			bb.position(off + 40);
			lOriginalSize = bb.getLong();
			lCurrentSize = bb.getLong();
			// Geometry is at 56, disk type at 60, checksum at 64, the 16-byte uuid at 68 and the
			// saved-state byte at 84. The rest of the 512 bytes is not read.
			iDiskGeometry = bb.getInt();
			iDiskType = bb.getInt();
			iChecksum = bb.getInt();
			uuid = new byte[16];
			bb.get(uuid);
			// Any nonzero byte counts as a saved state.
			bSaveState = bb.get() != 0;
		}

		public int getDiskType()
		{
			return iDiskType;
		}

		public long getDataOffSet()
		{
			return lDataOffSet;
		}
	}

	public static class ParentLocator
	{
		protected String sPlatformCode = "";
		protected int iPlatformDataSpace;
		protected int iPlatformDataLength;
		protected byte[] abReserved = new byte[4];
		protected long lPlatformDataOffset;

		public ParentLocator()
		{
		}

		public void parse(byte[] data, int off)
		{
			// The whole array is wrapped, so off is added explicitly. Layout of one 24-byte entry:
			// code 0 to 3, data space at 4, data length at 8, reserved 12 to 15, data offset at 16
			// (8 bytes).
			ByteBuffer bb = ByteBuffer.wrap(data);
			// Removing NUL bytes makes an all-zero entry yield an empty code.
			sPlatformCode = ascii(data, off, 4).replace("\0", "");
			bb.position(off + 4);
			iPlatformDataSpace = bb.getInt();
			iPlatformDataLength = bb.getInt();
			bb.get(abReserved);
			lPlatformDataOffset = bb.getLong();
		}

		/**
		 * Mirrors parse byte for byte. The code is padded or cut to 4 bytes, and abReserved must
		 * hold exactly 4 bytes to keep the data offset at 16.
		 */
		public void write(byte[] data, int off)
		{
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.position(off);
			putAscii(bb, sPlatformCode, 4);
			bb.putInt(iPlatformDataSpace);
			bb.putInt(iPlatformDataLength);
			bb.put(abReserved);
			bb.putLong(lPlatformDataOffset);
		}
	}

	/**
	 * The header of a dynamic or differencing disk. sParentPathCode is the platform code of the
	 * form sParentFileName takes; it is not stored in the header.
	 */
	public static abstract class DynamicDiskHeader
	{
		public static final int PARENT_LOCATOR_COUNT = 8;

		/** Windows path relative to the child disk, UTF-16LE. */
		public static final String PLATFORM_CODE_WI_TO_RU = "W2ru";

		/** Windows absolute path, UTF-16LE. */
		public static final String PLATFORM_CODE_WI_TO_KU = "W2ku";

		protected String sCookies;
		protected long lDataOffSet;
		protected long lTableOffSet;
		protected int iHeaderVersion;
		protected int iMaxTableEntries;
		protected int iBlockSize;
		protected int iChecksum;
		protected byte[] parentID;
		protected int iParentTimeStamp;
		protected int iReserved;
		protected String sParentFileName;
		protected String sParentPathCode = PLATFORM_CODE_WI_TO_KU;
		protected ParentLocator[] parentLocators;

		public DynamicDiskHeader()
		{
		}

		/**
		 * Called once for each of the eight entries during parse, so the subclass decides the
		 * locator type.
		 */
		protected abstract ParentLocator createParentLocator();

		/**
		 * Offsets: cookie 0 to 7, data offset 8, table offset 16, header version 24, max table
		 * entries 28, block size 32, checksum 36, parent id 40 to 55, parent timestamp 56,
		 * reserved 60, parent name 64 to 575, locators from 576.
		 */
		public void parse(byte[] data, int off)
		{
			ByteBuffer bb = ByteBuffer.wrap(data);
			sCookies = ascii(data, off, 8);
			bb.position(off + 8);
			lDataOffSet = bb.getLong();
			lTableOffSet = bb.getLong();
			iHeaderVersion = bb.getInt();
			iMaxTableEntries = bb.getInt();
			iBlockSize = bb.getInt();
			iChecksum = bb.getInt();
			parentID = new byte[16];
			bb.get(parentID);
			iParentTimeStamp = bb.getInt();
			iReserved = bb.getInt();
			// The 512-byte name field decodes to at most 256 UTF-16 characters. The name stops at
			// the first NUL, or uses the whole field when there is none.
			String name = new String(data, off + 64, 512, StandardCharsets.UTF_16BE);
			int end = name.indexOf('\0');
			sParentFileName = end < 0 ? name : name.substring(0, end);
			parentLocators = new ParentLocator[PARENT_LOCATOR_COUNT];
			for (int i = 0; i < PARENT_LOCATOR_COUNT; i++)
			{
				parentLocators[i] = createParentLocator();
				// Entry i starts at 576 + 24·i, so the last one (i = 7) covers 744 to 767.
				parentLocators[i].parse(data, off + 576 + i * 24);
			}
		}

		/**
		 * parentLocators must already hold eight entries, from parse or a subclass, since each one
		 * is written. A null array or entry throws.
		 */
		public void write(byte[] data, int off)
		{
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.position(off);
			putAscii(bb, sCookies, 8);
			bb.putLong(lDataOffSet);
			bb.putLong(lTableOffSet);
			bb.putInt(iHeaderVersion);
			bb.putInt(iMaxTableEntries);
			bb.putInt(iBlockSize);
			bb.putInt(iChecksum);
			// With no parent id, 16 zero bytes keep the later fields at their offsets.
			bb.put(parentID == null ? new byte[16] : parentID);
			bb.putInt(iParentTimeStamp);
			bb.putInt(iReserved);
			byte[] name = new byte[512];
			// Encoded the same way parse decodes it, then cut at 512 bytes or zero-padded. A name
			// of 256 characters or more therefore leaves no terminating NUL.
			byte[] src = (sParentFileName == null ? "" : sParentFileName).getBytes(StandardCharsets.UTF_16BE);
			System.arraycopy(src, 0, name, 0, Math.min(name.length, src.length));
			bb.put(name);
			for (int i = 0; i < PARENT_LOCATOR_COUNT; i++)
				parentLocators[i].write(data, off + 576 + i * 24);
		}
	}
}
