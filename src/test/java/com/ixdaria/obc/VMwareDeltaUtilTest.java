package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ixdaria.afc.vmware.vddk.VddkDeltaEntry;
import com.ixdaria.afc.vmware.vddk.VddkException;
import com.ixdaria.afc.vmware.vddk.VddkFileId;

/**
 * The order in which the delta files of a VM disk are restored: each file's place comes from the
 * index in its id, and a chain with a gap cannot be restored.
 */
class VMwareDeltaUtilTest
{
	private static VddkDeltaEntry entry(int index, String file)
	{
		return VddkDeltaEntry.create(VddkFileId.build("disk", Integer.toString(index), "web01", "uuid-1", "I", "52"), file);
	}

	@Test
	void ordersTheChainByIndex() throws Exception
	{
		ArrayList chain = new ArrayList(List.of(entry(2, "c"), entry(0, "a"), entry(1, "b")));
		assertArrayEquals(new Object[] { "a", "b", "c" }, VMwareDeltaUtil.buildDeltaArray(chain));
	}

	@Test
	void refusesABrokenOrEmptyChain()
	{
		assertThrows(VddkException.class, () -> VMwareDeltaUtil.buildDeltaArray(new ArrayList(List.of(entry(0, "a"), entry(2, "c")))));
		assertThrows(VddkException.class, () -> VMwareDeltaUtil.buildDeltaArray(new ArrayList()));
		assertNull(VddkDeltaEntry.create("not-an-id", "x"));
	}
}
