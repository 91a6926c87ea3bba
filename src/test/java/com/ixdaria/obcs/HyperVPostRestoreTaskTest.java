package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.ixdaria.obx.core.restore.file.RestoreFile;
import com.ixdaria.obx.core.restore.file.RestoreJobControl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A VM restored to an alternate folder is registered from the configuration file the restore wrote.
 */
class HyperVPostRestoreTaskTest
{
	@Test
	void importsTheConfigFileRestoredBelowThePrefix(@TempDir File dir) throws Exception
	{
		assumeFalse(System.getProperty("os.name").startsWith("Windows"));
		File data = new File(dir, "data");
		Files.write(data.toPath(), "config".getBytes());
		File alt = new File(dir, "alt");
		String path = "C:/VMs/vm1/Virtual Machines/vm1.vmcx";
		RestoreJobControl ctl = new RestoreJobControl(new RestoreJobControl.Listener()
		{
			public void logInfo(String m) { }

			public void logError(String m) { }

			public void postMessage(String m, String d, int t) { }
		});
		new HyperVFileSet(ctl, null, new File(path), "C:/VMs/", null, null).restore(List.of(new RestoreFile(path, 6, 0, data)), null, alt);

		File config = new HyperVPostRestoreTask(ctl, null, new File(path), "C:/VMs/", "vm1", alt.getPath()).getConfigFile();
		assertTrue(config.isFile(), config.getPath());
	}
}
