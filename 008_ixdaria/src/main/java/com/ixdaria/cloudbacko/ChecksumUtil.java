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
}
