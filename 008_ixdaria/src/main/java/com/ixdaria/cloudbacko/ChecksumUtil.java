package com.ixdaria.cloudbacko;

import com.ixdaria.afc.delta.DeltaConstants;

/**
 * Checks restored chunk data against the checksum the backup recorded.
 */
public class ChecksumUtil
{
	/**
	 * @throws CorruptedDataException when the data's checksum of the same kind differs
	 */
	public static void checkChecksumMatch(byte[] data, int off, int len, DeltaConstants.ChunkChecksum checksum) throws CorruptedDataException
	{
		DeltaConstants.ChunkChecksum actual = DeltaConstants.ChunkChecksum.compute(data, off, len, checksum.getType());
		if (!actual.equals(checksum))
		{
			throw new CorruptedDataException("Checksum mismatch, expected " + checksum + ", got " + actual);
		}
	}

	/**
	 * Whether data[start..end) has the checksum written as "KIND:hex" (as ChunkChecksum prints
	 * it). An empty checksum was not recorded and matches any data.
	 */
	public static boolean isChecksumMatch(byte[] data, int start, int end, String checksum)
	{
		if (checksum == null || checksum.isEmpty())
			return true;
		int colon = checksum.indexOf(':');
		DeltaConstants.ChunkChecksum.ChecksumTypes type = DeltaConstants.ChunkChecksum.ChecksumTypes.valueOf(checksum.substring(0, colon));
		return DeltaConstants.ChunkChecksum.compute(data, start, end - start, type).toString().equalsIgnoreCase(checksum);
	}
}
