/*
 * Checks, for every checksum kind, that a checksum of bytes 6 to 9 verifies against that range and
 * fails with CorruptedDataException on bytes 0 to 3. It also checks how kinds are looked up by
 * number.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.delta.DeltaConstants.ChunkChecksum;
import com.ixdaria.afc.delta.DeltaConstants.ChunkChecksum.ChecksumTypes;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

public class ChecksumUtilTest
{
	@Test
	void restoredChunkMustMatchTheRecordedChecksumOfItsKind() throws Exception
	{
		byte[] data = "chunk data of a restored file".getBytes(StandardCharsets.UTF_8);
		for (ChecksumTypes type : ChecksumTypes.values())
		{
			ChunkChecksum recorded = ChunkChecksum.compute(data, 6, 4, type);
			ChecksumUtil.checkChecksumMatch(data, 6, 4, recorded);
			assertThrows(CorruptedDataException.class, () -> ChecksumUtil.checkChecksumMatch(data, 0, 4, recorded));
		}
		// Code 1 maps to MD5, and an unknown code such as 9 yields null rather than an exception.
		assertEquals(ChecksumTypes.MD5, ChecksumTypes.getInstance(1));
		assertNull(ChecksumTypes.getInstance(9));
		assertNotEquals(ChunkChecksum.compute(data, 0, 4, ChecksumTypes.MD5), ChunkChecksum.compute(data, 0, 4, ChecksumTypes.SHA256));
	}
}
