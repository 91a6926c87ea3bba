package com.ixdaria.afc.microsoft;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.ixdaria.afc.event.GeneralEvent;

import org.junit.jupiter.api.Test;

/**
 * The Hyper-V helper (behind the Hyper-V set type and its restore) stops at its host check where
 * the Hyper-V native library cannot be loaded.
 */
class MSHyperVMgrTest
{
	@Test
	void reportsTheMissingNativeLibrary()
	{
		assumeFalse(System.getProperty("os.name").startsWith("Windows"));
		assertThrows(MSVMExpt.FailLoadNativeDll.class, () -> MSHyperVMgr.getInstance(new GeneralEvent(), "Microsoft Hyper-V Server 2012"));
	}
}
