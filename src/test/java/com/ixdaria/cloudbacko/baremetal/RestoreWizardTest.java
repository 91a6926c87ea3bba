package com.ixdaria.cloudbacko.baremetal;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaria.cloudbacko.core.bset.nixbaremetal.JsonValueProvider;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.NixBareMetalConfig;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreFileAction;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreInfo;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreStep;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreWizard;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RestoreWizardTest
{
	@TempDir
	Path tmp;

	/**
	 * A minimal RestoreInfo whose only answer is the image path.
	 */
	private static RestoreInfo image(String path)
	{
		return new RestoreInfo()
		{
			@Override
			public String getPath()
			{
				return path;
			}
		};
	}

	@Test
	void restoresBackupImagesOntoPlannedStandInDevices() throws Exception
	{
		// this machine: one empty 64 TiB disk sdy (more than any /tmp, so its free space is the work area)
		Files.createDirectories(tmp.resolve("sys/block/sdy"));
		// Linux reports a block device's size in 512-byte sectors.
		Files.writeString(tmp.resolve("sys/block/sdy/size"), "137438953472\n");
		Files.createDirectories(tmp.resolve("dev"));
		NixBareMetalConfig.sysBlockDir = tmp.resolve("sys/block").toString();
		NixBareMetalConfig.deviceDir = tmp.resolve("dev").toString();
		Path devices = tmp.resolve("devices");
		// Device writes land as files in this folder, so the layout and image writes can be read
		// back.
		System.setProperty("baremetal.devices", devices.toString());
		try
		{
			// the backup: disk sda (8 GiB) with boot, an extended partition and root
			JSONArray disks = new JSONArray("[{name:sda,size:8589934592,recoverySet:true,partitions:["
				+ "{name:sda1,size:536870912,label:boot},{name:sda2,size:1024,extended:true},{name:sda5,size:4294967296,label:root}]}]");
			Map<String, Object> infoSet = new TreeMap<>();
			infoSet.put("disks", (JsonValueProvider) () -> disks);
			infoSet.put("sda1.img", image("sda1.img"));
			infoSet.put("sda5.img", image("sda5.img"));
			// No disk in the backup has sdz1, so this image produces the one warning.
			infoSet.put("sdz1.img", image("sdz1.img"));

			RestoreWizard wizard = RestoreWizard.create(tmp.resolve("_nbm").toFile());
			wizard.prepare();
			Path work = tmp.resolve("_dd");
			List<String> warnings = new ArrayList<>();
			Map<String, RestoreStep> steps = wizard.createRestoreSteps(infoSet, true, true, work.toFile(), null, null, 0L, warnings);
			assertEquals(List.of("No device to restore sdz1.img"), warnings);
			assertEquals("sdy3", wizard.getWorkTemp().getDevice());
			assertTrue(wizard.getWorkTemp().isNew());

			// run the steps in order as the restore command does; the file actions are the worker's
			for (RestoreStep step : steps.values())
			{
				if (step instanceof RestoreFileAction)
				{
					String path = ((RestoreFileAction) step).getRestoreInfo().getPath();
					// Writes what the download would have produced into the work folder, under the
					// image's path.
					Files.writeString(work.resolve(path), "image of " + path);
					continue;
				}
				step.execute();
			}
			// Boot goes to sdy1 and root (sda5) goes to sdy2, each with its original size. sdy3
			// gets the space left on the disk.
			assertEquals("sdy1 536870912\nsdy2 4294967296\nsdy3 70363910242304\n", Files.readString(devices.resolve("sdy.layout")));
			assertEquals("image of sda1.img", Files.readString(devices.resolve("sdy1")));
			assertEquals("image of sda5.img", Files.readString(devices.resolve("sdy2")));
			// Image files are removed from the work folder once they are written to their devices.
			assertEquals(0, work.toFile().list().length);

			wizard.close();
			// The reboot step runs after close and leaves a reboot file in the devices folder.
			wizard.getRebootStep().execute();
			assertTrue(Files.exists(devices.resolve("reboot")));
		}
		finally
		{
			System.clearProperty("baremetal.devices");
			NixBareMetalConfig.sysBlockDir = "/sys/block";
			NixBareMetalConfig.deviceDir = "/dev";
		}
	}
}
